package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.mobile.util.UserReadable;

import java.util.Date;

/**
 * Representa o certificado digital armazenado, seja na memória do
 * telefone como no cartão
 * 
 */
public interface PublicKeyStoreEntry extends UserReadable {

	/**
	 * Alias do certificado
	 */
	String getAlias();

	/**
	 * Certificado codificado
	 */
	byte[] getCertificateEncoded();

	/**
	 * Chave pública codificada
	 */
	byte[] getPublicKeyEncoded();

	/**
	 * Entidade certificadora (campo CN do emissor)
	 */
	String getIssuer();

	/**
	 * Término da validade do certificado
	 */
	Date getNotAfter();

	/**
	 * Início da validade do certificado
	 */
	Date getNotBefore();

	/**
	 * Número de série do certificado
	 */
	String getSerial();

	/**
	 * Força da chave
	 */
	int getStrength();

	/**
	 * Assunto do certificado (campo CN)
	 */
	String getSubject();

	/**
	 * Descrição do algoritmo criptográfico usado
	 */
	String getAlgorithm();
}
