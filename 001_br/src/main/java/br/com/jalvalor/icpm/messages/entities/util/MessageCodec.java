/*
 * Turns messages into unaligned PER bytes and back, and handles the body as a separately processed
 * byte block. Full decoding first peeks at the header on a private stream to learn the body type,
 * builds an empty body of that class, then decodes everything into an IcpmMessage. encodeBody
 * fills the message's body bytes, which encrypt and authenticate read, so encodeBody must run
 * before them; on the receiving side decrypt and validate work on those same bytes, and decodeBody
 * must follow decryption so it parses plaintext. The cipher number set by encrypt decides whether
 * decrypt touches the bytes at all.
 */
package br.com.jalvalor.icpm.messages.entities.util;

import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.IAlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.engines.AuthenticationEngine;
import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.Header;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.exceptions.MessageDecodeException;
import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.AckResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.ActivateServiceRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeAndImportRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeAndImportResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeComputerRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.AutoRegistrationResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.BatchSignatureRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.BatchSignatureResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.CertificateIssuedRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.CertificateIssuedResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.CertificateRenewedRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.CertificateRenewedResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.ConfirmRegistrationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ConfirmRevocationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ConfirmRevocationResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.EmptyRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ExchangeTransportKeyRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.GenerateAndRegisterRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.HandshakeRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.HandshakeResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.HsmPinRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.HsmPinResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportAndRegisterRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportCertificateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportPrivateKeyRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportPrivateKeyResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.PendingGenerateAndRegisterResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.PendingImportAndRegisterResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.PopMessageByCodeAndRegisterRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.PopMessageByCodeRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.PublicKeyRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.PublicKeyResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.PushIdRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.RegistrationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.RegistrationResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.RenewCertificateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.RenewCertificateResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.RevocationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.RevocationResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.SignatureRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.SignatureResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.TransferKeyRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.HeaderChoice;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthInfo;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;

import esec.security.GeneralSecurityException;
import esec.security.Key;
import esec.security.exceptions.InvalidKeyException;

public class MessageCodec extends Codec {
   /**
    * Writes the complete message through its own encode into a fresh stream and returns the
    * buffered bytes.
    */
   public byte[] encode(Message message) {
       UperOutputStream out = new UperOutputStream();
       
       message.encode(out);
       
       return out.toByteArray();
   }
   
   /**
    * The header is needed twice, once to choose the body class and once inside the full decode, so
    * the bytes are read from the start on two separate streams.
    */
   public Message decode(byte[] messageBytes) {
       UperInputStream in = new UperInputStream(messageBytes);
       // The look-ahead uses its own stream, so in is not advanced and still starts at the first
       // byte for message.decode.
       HeaderChoice headerChoice = decodeHeaderChoice(messageBytes);
       Header header = (Header) headerChoice.getValue();
       IntegralType type = header.getType();
       // The header's type number selects the body class; an unmapped type stops here with
       // MessageDecodeException before the full decode begins.
       Message message = new IcpmMessage(header, getBodyWithType(type.getValue(), header.getVersion().getValue()));
       
       // Reads from the first byte, so the header is decoded again here along with the rest of the
       // message.
       message.decode(in);
       
       return message;
   }
   
   /**
    * Serializes only the body and stores the result as the message's body bytes; the body object
    * is left in place, so the message then holds both forms.
    */
   public void encodeBody(Message message) {
       UperOutputStream out = new UperOutputStream();
       Body body = message.getBody();

       body.encode(out);
       
       message.setBodyBytes(out.toByteArray());
   }
   
   /**
    * Inverse of encodeBody: picks the body class from the header type, parses the stored body
    * bytes into it and attaches it. The bytes must already be plaintext, so decrypt has to run
    * first whenever the cipher is nonzero.
    */
   public void decodeBody(Message message) {
       UperInputStream in = new UperInputStream(message.getBodyBytes());
       Body body = getBodyWithType(message.getHeader().getType().getValue(), message.getHeader().getVersion().getValue());
       
       body.decode(in);
       
       message.setBody(body);
   }
   
   /**
    * Replaces the body bytes with AES output made with the key's encoded bytes and marks the
    * message with cipher 1, a value decrypt recognises. Body bytes must already exist, so
    * encodeBody comes first.
    */
   public void encrypt(Message message, Key key) throws InvalidCipherTextException {
       byte[] bodyEncrypted = aesEncrypt(key.getEncoded(), message.getBodyBytes());
       message.setBodyBytes(bodyEncrypted);
       message.setCipher(1);
   }

   public void decrypt(Message message, Key key) throws InvalidCipherTextException {
       // Cipher 0 leaves the bytes untouched, 1 and 2 are both reversed with the same AES routine
       // and key, and any other number raises IllegalStateException; e.g. a message passed through
       // encrypt above carries 1 and is decrypted here.
       switch(message.getCipher()) {
       case 0:
           break;
       case 1:
       case 2:
           byte[] bodyDecrypted = aesDecrypt(key.getEncoded(), message.getBodyBytes());
           message.setBodyBytes(bodyDecrypted);
           break;
       default:
           throw new IllegalStateException("Cannot decrypt message, unsupported cipher used");
       }
   }

   /**
    * Computes an authentication value over the current body bytes with the engine belonging to the
    * key's algorithm, then stores it with the matching algorithm code as the message's AuthInfo.
    * Whatever the body bytes hold at call time, plaintext or ciphertext, is what gets covered.
    */
   public void authenticate(Message message, Key key, SecureRandom random) throws GeneralSecurityException {
       IAlgorithmHandler handler = AlgorithmHandler.of(key.getAlgorithm());
       AuthenticationEngine engine =  handler.getAuthenticationEngine(random);
       
       byte[] authentication = engine.authenticate(message.getBodyBytes(), key);
       
       message.setAuthInfo(new AuthInfo(new OctetString(authentication), 
       									new AuthAlgorithm(getAuthAlgorithm(key.getAlgorithm()))));
   }

   /**
    * Checks the stored authentication against the current body bytes. The algorithm code in
    * AuthInfo must equal the one derived from the key's algorithm, otherwise InvalidKeyException
    * is thrown before any engine is built; e.g. code 1 in the message with a key that maps to 2
    * fails here.
    */
   public boolean validate(Message message, Key key) throws GeneralSecurityException {
       if(message.getAuthInfo().getType() != getAuthAlgorithm(key.getAlgorithm()))
           throw new InvalidKeyException("Wrong authentication algorithm");

       // Only authenticate supplies a random source; validation builds its engine without one.
       AuthenticationEngine engine =  AlgorithmHandler.of(key.getAlgorithm()).getAuthenticationEngine(null);

       return engine.validate(message.getBodyBytes(), message.getAuthInfo().getValue(), key);
   }
   
   /**
    * Decodes just the header choice from a throwaway stream, letting decode learn type and version
    * without consuming its main stream.
    */
   private final static HeaderChoice decodeHeaderChoice(byte[] messageBytes) {
       UperInputStream in = new UperInputStream(messageBytes);
       // Consumes the opening of the outer sequence first, so the header choice is the next thing
       // read.
       in.readSequence(null);
       HeaderChoice headerChoice = new HeaderChoice();
       
       headerChoice.decode(in);
       
       return headerChoice;
   }
   
   // Creates an empty body instance for the message type found in the header
   private final static Body getBodyWithType(int type, int version) {
       Body body = null;
       
       // Codes run from 0 to 49 with 4, 24 and 28 unassigned; those, negative numbers and anything
       // above 49 fall to the default and throw MessageDecodeException. Each call constructs a new
       // instance, so decoded messages never share a body object.
       switch(type) {
       case 0: 
            body = new EmptyRequestBody();
            break;
       case 1:
            body = new AckResponseBody();
            break;
       case 2:
           body = new FaultResponseBody();
           break;
      
       case 3:
    	   body = new PushIdRequestBody();
    	   break;
           
       case 5:
            body = new SignatureRequestBody();
            break;
       case 6:
            body = new SignatureResponseBody();
            break;
      
       case 7:
    	   body = new TemplateRequestBody();
           break;
       case 8:
    	   body = new TemplateResponseBody();
           break;

       case 9:
    	   body = new PublicKeyRequestBody();
           break;
       case 10:
    	   body = new PublicKeyResponseBody();
           break;
      
       case 11:
    	   body = new CertificateIssuedRequestBody();
    	   break;
       case 12:
    	   body = new CertificateIssuedResponseBody();
    	   break;
           
       case 13:
    	   body = new RenewCertificateRequestBody();
    	   break;
       case 14:
    	   body = new RenewCertificateResponseBody();
    	   break;
           
       case 15:
           body = new CertificateRenewedRequestBody();
           break;
       case 16:
           body = new CertificateRenewedResponseBody();
           break;
           
       case 17:
           body = new RevocationRequestBody();
           break;
       case 18:
           body = new RevocationResponseBody();
           break;
       
       case 19:
           body = new ConfirmRevocationRequestBody();
           break;
       case 20:
           body = new ConfirmRevocationResponseBody();
           break;
      
       case 21:
           body = new RegistrationRequestBody();
           break;
       case 22:
           body = new RegistrationResponseBody();
           break;

       case 23:
           body = new ConfirmRegistrationRequestBody();
           break;
       
       case 25:
           body = new HandshakeRequestBody();
           break;
       case 26:
           body = new HandshakeResponseBody();
           break;
        
       case 27:
    	   body = new ActivateServiceRequestBody();
    	   break;
        
       case 29:
           body = new ImportCertificateRequestBody();
           break;
           
       case 30:
    	   body = new AuthorizeComputerRequestBody();
    	   break;
    	   
       case 31:
    	   body = new AuthorizeRequestBody();
    	   break;
       case 32:
           body = new AuthorizeResponseBody();
           break;
        
       case 33:
           body = new ImportPrivateKeyRequestBody();
           break;
       case 34:
           body = new ImportPrivateKeyResponseBody();
           break;

       case 35:
           body = new AuthorizeAndImportRequestBody();
           break;
       case 36:
           body = new AuthorizeAndImportResponseBody();
           break;

       case 37:
           body = new ExchangeTransportKeyRequestBody();
           break;
        
       case 38:
    	   body = new PopMessageByCodeRequestBody();
    	   break;
    	  
       case 39:
    	   body = new TransferKeyRequestBody();
    	   break;
    	  
       case 40:
           body = new BatchSignatureRequestBody();
           break;

       case 41:
           body = new BatchSignatureResponseBody();
           break;
    	  
       case 42:
    	   body = new HsmPinRequestBody();
    	   break;
       case 43:
    	   body = new HsmPinResponseBody();
    	   break;
    	  
       case 44:
    	   body = new PopMessageByCodeAndRegisterRequestBody();
    	   break;
       case 45:
    	   body = new PendingGenerateAndRegisterResponseBody();
    	   break;
       case 46:
    	   body = new PendingImportAndRegisterResponseBody();
    	   break;
    	  
       case 47:
    	   body = new GenerateAndRegisterRequestBody();
    	   break;
       case 48:
    	   body = new ImportAndRegisterRequestBody();
    	   break;
       case 49:
    	   body = new AutoRegistrationResponseBody();
    	   break;
       default:
    	   throw new MessageDecodeException("Unknown body type", null);
      }
      
      return body;
   }
   

   /**
    * Maps the key's algorithm name to the code stored in AuthInfo using AlgorithmHandler's index:
    * indexes 1, 2 and 3 map to themselves and any other index raises IllegalArgumentException.
    * authenticate and validate both derive the code here, so the two sides agree on it.
    */
   private int getAuthAlgorithm(String algorithm){
	   int alg = AlgorithmHandler.indexOf(algorithm);
	   int result;
	                  
	   switch(alg){                     
	      case 1: result = 1; break;
	      case 2: result = 2; break;
	      case 3: result = 3; break;
	      default: throw new IllegalArgumentException("Unknown algorithm: " + algorithm);
	   }

	   return result;
	}   
}
