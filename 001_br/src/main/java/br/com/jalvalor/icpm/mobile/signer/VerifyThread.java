/*
 * Checks a signature on a worker thread: the constructor resolves an algorithm handler from the
 * record's algorithm, and execute() decodes the record's stored public key, verifies, and reports
 * to the listener.
 */
package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.IAlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.engines.SignatureEngine;
import br.com.jalvalor.icpm.mobile.exceptions.EncryptException;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import java.security.SecureRandom;

import esec.lang.EsecThread;
import esec.lang.ThreadException;
import esec.security.GeneralSecurityException;
import esec.security.PublicKey;

public class VerifyThread extends EsecThread {

	private KeyRecord record;

	private byte[] signed;

	private Hash original;

	private ResultListener listener;

	/**
	 * Resolved once in the constructor, so execute() depends on the record's algorithm as it was
	 * at construction.
	 */
	private IAlgorithmHandler algHandler; // Fábrica de classes para um determinado algoritmo

	/**
	 * Passed to getSignatureEngine() when execute() runs.
	 */
	private SecureRandom random;

	public VerifyThread(KeyRecord record, byte[] signed, Hash original, ResultListener listener, SecureRandom random) {
		this.record = record;
		this.original = original;
		this.signed = signed;
		this.listener = listener;

		// Pega o algHandler do algoritmo
		algHandler = AlgorithmHandler.of(record.getAlgorithm());

		this.random = random;
	}

	@Override
	public void execute() throws ThreadException {
		try {
			// Recupera a PublicKey do registro e decodifica ela em um objeto adequado
			PublicKey publicKey = algHandler.decodePublicKey(record.getPublicKey());

			// Verificar a assinatura
			SignatureEngine sigHandler = algHandler.getSignatureEngine(random);
			// A signature that does not match still ends in onFinished, with Boolean.FALSE.
			boolean result = sigHandler.verify(original, signed, publicKey);

			// Chama o listener com sucesso
			listener.onFinished(new Boolean(result));
		} catch (GeneralSecurityException e) {
			// Only GeneralSecurityException reaches onFailed; other exceptions leave execute()
			// without calling the listener.
			listener.onFailed(new EncryptException("Could not verify the signature", e));
		}
	}
}
