package br.com.jalvalor.icpm.crypto.factories;

import br.com.jalvalor.icpm.crypto.factories.engines.AuthenticationEngine;
import br.com.jalvalor.icpm.crypto.factories.engines.SignatureEngine;
import br.com.jalvalor.icpm.crypto.factories.generator.key.KeysGenerator;
import java.security.SecureRandom;

import esec.security.Key;
import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.csr.CsrGenerator;

/**
 * Interface para centralizar as operacoes das chaves e outros objetos
 * relacionados a algoritmos.
 * 
 *
 */
public interface IAlgorithmHandler {
    /**
     * These codes are the case labels in AlgorithmHandler.of(int), so they must stay distinct.
     * Changing a value changes which handler a stored code selects.
     */
    int ECDSA = 3;
    int RSA = 2;
    int HMAC = 1;

    /**
     * Criar uma chave privada de key bytes.
     * 
     * @param privateBytes bytes da chave
     * @return PrivateKey
     */
    PrivateKey decodePrivateKey(byte[] privateBytes);

    /**
     * Obter a chave privada em bytes.
     * 
     * @param privateKey chave privada
     * @return bytes da chave
     */
    byte[] encodePrivateKey(PrivateKey privateKey);

    /**
     * Criar uma chave publica a partir de key bytes.
     * 
     * @param publicBytes bytes da chave
     * @return PublicKey
     */
    PublicKey decodePublicKey(byte[] publicBytes);

    /**
     * Obter uma chave publica em bytes.
     * 
     * @param publicKey chave publica
     * @return bytes da chave
     */
    byte[] encodePublicKey(PublicKey publicKey);

    /**
     * Criar uma chave simetrica a partir de key bytes.
     * 
     * @param keyBytes bytes da chave
     * @return Key
     */
    Key decodeSymmetricKey(byte[] keyBytes);

    /**
     * Obter uma chave simetrica como sequencia de bytes.
     * 
     * @param symmetricKey chave simetrica
     * @return bytes da chave
     */
    byte[] encodeSymmetricKey(Key symmetricKey);

    /**
     * Obter o gerador de chaves do algoritmo.
     * 
     * @param random gerador aleatorio
     * @return KeysGenerator
     */
    KeysGenerator getKeysGenerator(SecureRandom random);

    /**
     * Obter um gerador de CSR para este algoritmo.
     * 
     * @param random gerador aleatorio
     * @return CsrGenerator
     */
    CsrGenerator getCsrGenerator(SecureRandom random);

    /**
     * Obter um gerador de assinaturas digitais para este algoritmo.
     * 
     * @param random gerador aleatorio
     * @return SignatureEngine
     */
    SignatureEngine getSignatureEngine(SecureRandom random);

    /**
     * Obter um motor de autenticador para este algoritmo.
     * 
     * @param random gerador aleatorio
     * @return AuthenticationEngine
     */
    AuthenticationEngine getAuthenticationEngine(SecureRandom random);

    /**
     * Retornar o indice do algoritmo do manipulador.
     * 
     * @return int indice do algoritmo
     */
    int getAlgorithm();
}
