package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.IAlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeyParameters;
import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeysGenerator;
import br.com.jalvalor.icpm.crypto.factories.generator.key.KeysGenerator;
import br.com.jalvalor.icpm.crypto.factories.generator.key.RsaKeyParameters;
import br.com.jalvalor.icpm.crypto.factories.generator.key.RsaKeysGenerator;
import br.com.jalvalor.icpm.mobile.exceptions.EncryptException;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.listeners.StatusListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.util.PerformanceMonitor;
import java.security.SecureRandom;

import esec.lang.EsecThread;
import esec.lang.ThreadException;
import esec.security.KeyPair;
import esec.security.csr.CsrGenerator;

/**
 * Thread que gera as chaves criptografadas com a senha fornecida
 * 
 * 
 */
class GenerateThread extends EsecThread {

	/**
	 * Curve used for every ECC key pair generated here.
	 */
	public static final String ECC_CURVE = "brainpoolP256r1";

	private ConfigService cs;

	private RecordManager rm;

	private SecureRandom random;

	private StatusListener listener;

	private KeyRecord record;

	private char[] password;

	private IAlgorithmHandler algHandler;

	/**
	 * Construtor
	 * 
	 * @param cs
	 *            classe de acesso à configuração do sistema
	 * @param rm
	 *            classe de acesso a chaves/certificados gerados
	 * @param random
	 *            gerador de números aleatórios
	 * @param listener
	 *            listener utilizado para avisar o fim das operações
	 * @param keyRecord
	 *            chave privada que será gerada
	 * @param password
	 *            senha utilizada para criptografar a chave
	 */
	public GenerateThread(ConfigService cs, RecordManager rm, SecureRandom random, StatusListener listener,
			KeyRecord keyRecord, char[] password) {
		this.cs = cs;
		this.rm = rm;
		this.random = random;
		this.listener = listener;
		this.record = keyRecord;
		this.password = password;

		// Pega o algHandler do algoritmo
		this.algHandler = AlgorithmHandler.of(record.getAlgorithm());
	}

	@Override
	public void execute() throws ThreadException {
		try {
			// Both generators share the same random instance as the salt.
			KeysGenerator keysGen = algHandler.getKeysGenerator(random);
			CsrGenerator csrGen = algHandler.getCsrGenerator(random);

			// Gera salt para key wrapping
			byte[] salt = new byte[20];

			// Preenche o salt e coloca no record
			random.nextBytes(salt);
			// The salt must stay on the record. The private key is encrypted with it below, and
			// decrypting later reads it back from the record.
			record.setSalt(salt);

			Log.debug(this, "Begin generating keys...");
			// Gera as chaves com os parametros passados
			long id = PerformanceMonitor.start(this, "generating key");
			// A generator type other than RSA or ECC throws IllegalStateException, which the catch
			// below reports through onFailed.
			KeyPair keyPair = generateKeyPair(keysGen);

			PerformanceMonitor.finish(this, id);
			Log.debug(this, "Keys generated");

			// Retorna problema se o usuário cancelou a operação
			checkState();

			// Criptografa a chave privada com a senha
			byte[] encryptedBytes = CryptoHelper.encryptPrivateKey(password, salt, keyPair.getPrivate());

			id = PerformanceMonitor.start(this, "saving key");

			// Coloca a chave privada e salva no banco, pois é possivel o usuário
			// fechar o
			// sistema nesse momento
			record.setPrivateKey(encryptedBytes);
			// The record is saved with status CERTIFICATE_GENERATED before the CSR exists. The CSR
			// set afterwards is only kept in memory by this method.
			record.setPublicKey(keyPair.getPublic().getEncoded());
			record.setStatus(KeyStatus.CERTIFICATE_GENERATED);
			rm.save(record);

			PerformanceMonitor.finish(this, id);

			// Gera o pkcs#10
			byte[] csr = csrGen.getCertificationRequest(record.getSubjectCn(), keyPair.getPublic(), keyPair.getPrivate());
			Log.debug(this, "CSR generated.");
			
			// Coloca a requisicao no registro
			record.setCsr(csr);

			// Retorna problema se o usuário cancelou a operação
			checkState();

			// Retorna o csr como resposta
			listener.onFinished(csr);
		} catch (Exception e) {
			// Se não foi cancelada a geração da chave então aconteceu algum
			// problema e deve ser retornado
			// para o usuário
			Log.error(this, "Error on generating keys.", e);
			// onFailed is reached only if checkState returns normally. A ThreadException thrown by
			// it leaves execute without a listener call.
			checkState();
			listener.onFailed(new EncryptException("Could not generate the keys", e));
		}
	}

	/**
	 * RSA keys use a 2048-bit modulus and ECC keys use ECC_CURVE. Any other generator throws.
	 */
	private KeyPair generateKeyPair(KeysGenerator keysGen) {
		KeyPair keyPair;

		if (keysGen instanceof RsaKeysGenerator) {
			keyPair = keysGen.generateKeyPair(new RsaKeyParameters(2048));
		} else if (keysGen instanceof EccKeysGenerator) {
			keyPair = keysGen.generateKeyPair(new EccKeyParameters(ECC_CURVE));
		} else {
			throw new IllegalStateException("The generator '" + keysGen.getClass().getName() + "'"
					+ " is not recognizable.");
		}

		return keyPair;
	}

}
