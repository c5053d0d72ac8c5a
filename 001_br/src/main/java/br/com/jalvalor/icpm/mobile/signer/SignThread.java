package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.IAlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.engines.SignatureEngine;
import br.com.jalvalor.icpm.mobile.exceptions.EncryptException;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.util.PerformanceMonitor;
import java.security.SecureRandom;

import esec.lang.EsecThread;
import esec.lang.ThreadException;
import esec.security.PrivateKey;
import esec.util.Arrays;

/**
 * Classe que executa assinatura da chave de forma assíncrona
 * 
 * 
 */
class SignThread extends EsecThread {

	private KeyRecord record;

	private SecureRandom random;

	private Hash hash;

	private char[] password;

	private ResultListener listener;

	private IAlgorithmHandler algHandler;

	/**
	 * Construtor
	 * 
	 * @param record
	 *            chave a ser utilizada para assinatura
	 * @param random
	 *            gerador de números aleatórios
	 * @param hash
	 *            objeto que representa o hash a ser assinado
	 * @param password
	 *            senha da chave
	 * @param listener
	 *            listener que avisa o fim da operação
	 */
	public SignThread(KeyRecord record, SecureRandom random, Hash hash, char[] password, ResultListener listener) {
		// The password array is kept by reference. Changing the caller's array before execute runs
		// changes what decrypts the key.
		this.record = record;
		this.random = random;
		this.hash = hash;
		this.password = password;
		this.listener = listener;

		// Pega o algHandler do algoritmo
		algHandler = AlgorithmHandler.of(record.getAlgorithm());
	}

	@Override
	public void execute() throws ThreadException {
		try {

			// The engine comes from the handler chosen by the record's algorithm in the
			// constructor.
			SignatureEngine sigEngine = algHandler.getSignatureEngine(random);

			long id = PerformanceMonitor.start(this, "decrypt key");

			// Recupera a chave criptografada no objeto
			byte[] decryptedBytes = CryptoHelper.decryptData(password, record.getSalt(), record.getPrivateKey());
			PrivateKey privateKey = algHandler.decodePrivateKey(decryptedBytes);

			PerformanceMonitor.finish(this, id);

			// Assina dados de forma assíncrona
			id = PerformanceMonitor.start(this, "signature");
			// The decrypted key bytes are zeroed only after this call returns.
			byte[] signature = sigEngine.sign(hash, privateKey);

			PerformanceMonitor.finish(this, id);

			// Apaga a chave decifrada da memória
			Arrays.fill(decryptedBytes, (byte) 0x00);

			// Retorna problema se o usuário cancelou a operação
			checkState();

			// Passa como resultado a assinatura como um byte[]
			listener.onFinished(signature);
		} catch (Exception e) {
			// Retorna problema se o usuário cancelou a operação
			checkState();

			// onFailed is reached only if checkState returns normally.
			listener.onFailed(new EncryptException("Could not sign the document", e));
		}
	}

}
