/*
 * Holds the fields of a certificate that the issuer signs, and converts them to and from one DER
 * SEQUENCE. decode reads eight elements in a fixed order: two INTEGERs, three UTF8Strings, an
 * OCTET STRING with the key bytes and two more INTEGERs. encode writes the same fields in the same
 * order, so the two methods must be changed together or a round trip breaks. The byte-array
 * overloads wrap the stream versions and turn any exception into IllegalStateException. equals and
 * hashCode both use all eight fields, so they stay consistent with each other.
 */
package br.com.jalvalor.icpm.crypto;

import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;

import esec.print.PrintUtil;
import esec.print.Printable;
import esec.security.PublicKey;
import esec.security.asn.DERDecoderUtils;
import esec.security.asn.DEREncoderUtils;
import esec.security.exceptions.InvalidKeyException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Conteudo do certificado sem a assinatura. Dados que serao assinados
 * pelo emissor.
 *
 */
public class TbsCertificate
        implements Printable {

    /** Numero de serie do certificado. */
    private int serial;
    /** Identificador do titular. */
    private int subjectId;
    /** Nome comum do titular. */
    private String commonName;
    /** URI HTTP do certificado. */
    private String httpUri;
    /** URI SMS do certificado. */
    private String smsUri;
    /** Chave publica do titular. */
    private PublicKey publicKey;
    /** Identificador do emissor. */
    private int issuerId;
    /** Numero de serie do certificado do emissor. */
    private int issuerCertSerial;

    /**
     * Cria a partir do conteudo codificado, ou seja, os dados ASN.1.
     *
     * @param byteArray dados encoded
     * @return TbsCertificate
     */
    public static TbsCertificate decode(byte[] byteArray) {
        // Convenience form for callers holding a whole encoded value: any checked or unchecked
        // failure from the stream version is rethrown as IllegalStateException.
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
            TbsCertificate tbsCertificate = TbsCertificate.decode(in);
            return tbsCertificate;
        } catch (Exception e) {
            // Only the text of the underlying exception is copied into the new message; the
            // exception itself is not passed on as a cause.
            throw new IllegalStateException("Could not decode the TbsCertificate: " + e.getMessage());
        }
    }

    /**
     * Cria a partir do conteudo codificado, ou seja, os dados ASN.1.
     *
     * @param in dados encoded
     * @return TbsCertificate
     * @throws InvalidKeyException em caso de chave encodada invalida
     * @throws IOException em caso de erro de IO
     */
    public static TbsCertificate decode(ByteArrayInputStream in)
            throws InvalidKeyException, IOException {
        TbsCertificate tbsCertificate = new TbsCertificate();
        // The outer SEQUENCE is read from in, and the eight fields are then read from a separate
        // stream over the bytes it returns. Any elements after the eighth field in that body are
        // left unread.
        ByteArrayInputStream bodyIn = new ByteArrayInputStream(DERDecoderUtils.decodeSequence(in));
        // The order of these reads must match the write order in encode(ByteArrayOutputStream):
        // serial, subjectId, commonName, httpUri, smsUri, key, issuerId, issuerCertSerial.
        tbsCertificate.setSerial(DERDecoderUtils.decodeInt(bodyIn));
        tbsCertificate.setSubjectId(DERDecoderUtils.decodeInt(bodyIn));
        tbsCertificate.setCommonName(DERDecoderUtils.decodeUTF8String(bodyIn));
        tbsCertificate.setHttpUri(DERDecoderUtils.decodeUTF8String(bodyIn));
        tbsCertificate.setSmsUri(DERDecoderUtils.decodeUTF8String(bodyIn));
        // The octet string contents are always handed to EsecECDSAPublicKey, whatever algorithm
        // produced them, while encode writes whatever publicKey.getEncoded() returns.
        tbsCertificate.setPublicKey(new EsecECDSAPublicKey(DERDecoderUtils
                .decodeOctetString(bodyIn)));
        tbsCertificate.setIssuerId(DERDecoderUtils.decodeInt(bodyIn));
        tbsCertificate.setIssuerCertSerial(DERDecoderUtils.decodeInt(bodyIn));
        return tbsCertificate;
    }

    /**
     * Encoda este certificado.
     *
     * @return byte[]
     */
    public byte[] encode() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            this.encode(out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("Could not encode the TbsCertificate: " + e.getMessage());
        }
    }

    /**
     * Encoda este certificado.
     *
     * @param out dados encoded
     * @throws IOException em caso de erro de IO
     */
    public void encode(ByteArrayOutputStream out) throws IOException {
        // The body is built in its own buffer first because the SEQUENCE header written by
        // encodeSequence needs the content length in front of the content.
        ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
        bodyOut.write(DEREncoderUtils.encodeInt(serial));
        bodyOut.write(DEREncoderUtils.encodeInt(subjectId));
        bodyOut.write(DEREncoderUtils.encodeUTF8String(commonName));
        bodyOut.write(DEREncoderUtils.encodeUTF8String(httpUri));
        bodyOut.write(DEREncoderUtils.encodeUTF8String(smsUri));
        // publicKey must be set before encoding, since getEncoded is called on it directly.
        bodyOut.write(DEREncoderUtils.encodeOctetString(publicKey.getEncoded()));
        bodyOut.write(DEREncoderUtils.encodeInt(issuerId));
        bodyOut.write(DEREncoderUtils.encodeInt(issuerCertSerial));
        // out receives only the finished sequence, so if any earlier field fails to encode,
        // nothing has been written to out.
        out.write(DEREncoderUtils.encodeSequence(bodyOut.toByteArray()));
    }

    public int getSerial() {
        return this.serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public int getSubjectId() {
        return this.subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getCommonName() {
        return this.commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getHttpUri() {
        return this.httpUri;
    }

    public void setHttpUri(String httpUri) {
        this.httpUri = httpUri;
    }

    public String getSmsUri() {
        return this.smsUri;
    }

    public void setSmsUri(String smsUri) {
        this.smsUri = smsUri;
    }

    public PublicKey getPublicKey() {
        return this.publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public int getIssuerId() {
        return this.issuerId;
    }

    public void setIssuerId(int issuerId) {
        this.issuerId = issuerId;
    }

    public int getIssuerCertSerial() {
        return this.issuerCertSerial;
    }

    public void setIssuerCertSerial(int issuerCertSerial) {
        this.issuerCertSerial = issuerCertSerial;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * Attributes are printed in alphabetical order, not in encoding order. publicKey must be
     * non-null because its toString is called directly.
     */
    @Override
    public String toString(final int level) {
        StringBuilder sb = new StringBuilder();
        sb.append(PrintUtil.header(this.getClass()));
        sb.append(PrintUtil.attribute(level, "commonName", commonName));
        sb.append(PrintUtil.attribute(level, "httpUri", httpUri));
        sb.append(PrintUtil.attribute(level, "issuerCertSerial", issuerCertSerial));
        sb.append(PrintUtil.attribute(level, "issuerId", issuerId));
        sb.append(PrintUtil.attribute(level, "publicKey", publicKey.toString()));
        sb.append(PrintUtil.attribute(level, "serial", serial));
        sb.append(PrintUtil.attribute(level, "smsUri", smsUri));
        sb.append(PrintUtil.attribute(level, "subjectId", subjectId));
        sb.append(PrintUtil.footer(level));
        return sb.toString();
    }

    /**
     * Each step multiplies by 31 and adds the next field's hash, with null references adding 0.
     * The int arithmetic wraps on overflow. For example, with every field null or zero the result
     * is 31^8, which wraps to -1807454463.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((commonName == null) ? 0 : commonName.hashCode());
        result = prime * result + ((httpUri == null) ? 0 : httpUri.hashCode());
        result = prime * result + issuerCertSerial;
        result = prime * result + issuerId;
        result = prime * result + ((publicKey == null) ? 0 : publicKey.hashCode());
        result = prime * result + serial;
        result = prime * result + ((smsUri == null) ? 0 : smsUri.hashCode());
        result = prime * result + subjectId;
        return result;
    }

    /**
     * Requires exactly the same runtime class, so an instance of a subclass is never equal to a
     * TbsCertificate. A null string or key field matches only null, and publicKey is compared
     * through its own equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TbsCertificate other = (TbsCertificate) obj;
        if (commonName == null) {
            if (other.commonName != null) {
                return false;
            }
        } else if (!commonName.equals(other.commonName)) {
            return false;
        }
        if (httpUri == null) {
            if (other.httpUri != null) {
                return false;
            }
        } else if (!httpUri.equals(other.httpUri)) {
            return false;
        }
        if (issuerCertSerial != other.issuerCertSerial) {
            return false;
        }
        if (issuerId != other.issuerId) {
            return false;
        }
        if (publicKey == null) {
            if (other.publicKey != null) {
                return false;
            }
        } else if (!publicKey.equals(other.publicKey)) {
            return false;
        }
        if (serial != other.serial) {
            return false;
        }
        if (smsUri == null) {
            if (other.smsUri != null) {
                return false;
            }
        } else if (!smsUri.equals(other.smsUri)) {
            return false;
        }
        if (subjectId != other.subjectId) {
            return false;
        }
        return true;
    }
}
