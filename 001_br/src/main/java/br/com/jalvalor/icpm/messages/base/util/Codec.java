/*
 * Turns a Message into a byte PDU and back by running steps that subclasses supply in a fixed
 * order. encode encodes the body, then authenticates, then encrypts, then serializes the whole
 * message. decode parses the outer message, decrypts, validates, and only then parses the body.
 * The static helpers let message parts write and read themselves through UPER streams. On write,
 * an optional part is skipped when it equals its default. On read, a preamble bit decides whether
 * the part is read or its default is returned.
 */
package br.com.jalvalor.icpm.messages.base.util;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.exceptions.MessageDecodeException;
import br.com.jalvalor.icpm.messages.base.exceptions.WrongAuthenticationMessageException;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;

import esec.security.GeneralSecurityException;
import esec.security.Key;

public abstract class Codec {

  /**
   * A null key skips its step. Authentication runs before encryption, which mirrors decode, where
   * decrypt runs before validate.
   */
  public byte[] encode(Message message, Key cryptoKey, Key authKey, SecureRandom random)
      throws InvalidCipherTextException, GeneralSecurityException {
    encodeBody(message);
    if (authKey != null) {
      authenticate(message, authKey, random);
    }
    if (cryptoKey != null) {
      encrypt(message, cryptoKey);
    }
    // This calls the abstract one-argument encode, which serializes the message after the body,
    // authentication and cipher steps have changed it.
    byte[] pdu = encode(message);
    return pdu;
  }

  /**
   * Steps run in reverse of encode: decrypt first, then check authentication. The body is parsed
   * only after the check passes. A null key skips its step.
   */
  public Message decode(byte[] messageBytes, Key cryptoKey, Key authKey)
      throws InvalidCipherTextException, GeneralSecurityException {
    // Only the outer structure is parsed here, and the body stays raw until the key steps have
    // run.
    Message message = decode(messageBytes);
    if (cryptoKey != null) {
      decrypt(message, cryptoKey);
    }
    if (authKey != null) {
      if (!validate(message, authKey)) {
        // Throwing here comes before decodeBody, so no body object is built from bytes that failed
        // the check.
        throw new WrongAuthenticationMessageException();
      }
    }
    decodeBody(message);
    return message;
  }

  abstract public byte[] encode(Message message);

  abstract public void encodeBody(Message message);

  abstract public void authenticate(Message message, Key authKey, SecureRandom random)
      throws GeneralSecurityException;

  abstract public void encrypt(Message message, Key cryptoKey)
      throws InvalidCipherTextException;

  abstract public Message decode(byte[] pdu);

  abstract public void decodeBody(Message message);

  abstract public boolean validate(Message message, Key authKey)
      throws GeneralSecurityException;

  abstract public void decrypt(Message message, Key cryptoKey) throws InvalidCipherTextException;

  /**
   * Both helpers pass the key and data to CryptoHelper unchanged and let its
   * InvalidCipherTextException propagate.
   */
  protected static byte[] aesEncrypt(byte[] key, byte[] data) throws InvalidCipherTextException {
    return CryptoHelper.encryptData(key, data);
  }

  protected static byte[] aesDecrypt(byte[] key, byte[] data) throws InvalidCipherTextException {
    return CryptoHelper.decryptData(key, data);
  }

  public static void encode(UperOutputStream encoder, MessagePart part) {
  	// A null part throws NullPointerException here, so required fields must be set before
  	// encoding.
  	part.encode(encoder);
  }

  /**
   * Encodes the part only when it is present and differs from the default value.
   */
  public static void encode(UperOutputStream encoder, MessagePart part, MessagePart defaultValue) {
    // A null part writes nothing. A part equal to the default writes nothing. With a null default,
    // any non-null part is written. The reader learns from a preamble bit whether the part
    // follows.
    if (part != null && (defaultValue == null || !part.equals(defaultValue))) {
      part.encode(encoder);
    }
  }

  @SuppressWarnings("unchecked")
  public static <T extends MessagePart> T decode(UperInputStream decoder, @SuppressWarnings("rawtypes") Class partClass) {
    try {
      // The class needs an accessible no-argument constructor. Any failure while creating or
      // decoding the part is rethrown as MessageDecodeException.
      T part = (T) partClass.newInstance();
      part.decode(decoder);
      return part;
    } catch (Exception e) {
      throw new MessageDecodeException("Cannot decode Message", e);
    }
  }

  /**
   * Returns the preamble's default value when the preamble marks the part as absent.
   */
  @SuppressWarnings("unchecked")
  public static <T extends MessagePart> T decode(UperInputStream decoder,
      @SuppressWarnings("rawtypes") Class partClass, Preamble preamble) {
    // Each call reads the preamble's next bit, so optional parts must be decoded in the order
    // their presence bits were written. A false bit returns the default without reading from the
    // decoder, and a null preamble always decodes.
    if (preamble != null && !preamble.nextBit()) {
      return (T) preamble.getDefault();
    }
    return decode(decoder, partClass);
  }
}
