package br.com.jalvalor.icpm.mobile.signer;

/**
 * A new device public key with the signature that vouches for it: over the registration data by
 * the new key itself, or over the new public key by the old device key when renewing.
 */
public class DeviceKeyCSR {

	private final byte[] publicKey;

	private final byte[] signature;

	public DeviceKeyCSR(byte[] publicKey, byte[] signature) {
		this.publicKey = publicKey;
		this.signature = signature;
	}

	/**
	 * The encoded new public key.
	 */
	public byte[] getPublicKey() {
		return publicKey;
	}

	public byte[] getSignature() {
		return signature;
	}

}
