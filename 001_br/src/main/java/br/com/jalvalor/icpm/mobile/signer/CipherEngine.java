package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.crypto.Hash;
import java.security.SecureRandom;

import esec.security.GeneralSecurityException;
import esec.security.PrivateKey;
import esec.security.PublicKey;

/**
 * Classe que representa o engine capaz de executar uma operacao de assinatura.
 */
public interface CipherEngine {
	
	/**
	 * Executa o algoritmo de assinatura da classe extendida.
	 * 
	 * @param hash Conteudo a ser assinado.
	 * @param privateKey Chave privada que sera utilizada na operacao.
	 * @param rand Gerador aleatorio utilizado na operacao.
	 * @return Lista de bytes assinada segundo as informacoes recebidas.
	 * @throws GeneralSecurityException Problemas durante a operacao.
	 */
	byte[] sign(Hash hash, PrivateKey privateKey, SecureRandom rand) throws GeneralSecurityException;
	
	/**
	 * Executa a operacao de verificacao da classe extendida.
	 * 
	 * @param original Conteudo original que sera comparado.
	 * @param signed Assinatura a ser verificada.
	 * @param publicKey Chave publica do certificado.
	 * @return True se a assinatura e valida ou False caso contrario.
	 * @throws GeneralSecurityException Problemas durante a operacao.
	 */
	boolean verify(Hash original, byte[] signed, PublicKey publicKey) throws GeneralSecurityException;

}
