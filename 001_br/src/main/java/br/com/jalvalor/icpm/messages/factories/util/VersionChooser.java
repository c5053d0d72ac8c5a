package br.com.jalvalor.icpm.messages.factories.util;

import br.com.jalvalor.icpm.messages.base.Header;
import br.com.jalvalor.icpm.messages.base.exceptions.MessageVersionException;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;

/**
 * Utility for choosing the correct version to use when processing a message.
 * <p>
 * Tries to decode a message using different versions. A version is chosen when the decoded header reports that same version.
 * If no version can be chosen, a {@link MessageVersionException} is
 * thrown.
 * </p>
 *
 */
public final class VersionChooser {

	public static final int MIN_SUPPORTED_VERSION = 7;

	public static final int MAX_SUPPORTED_VERSION = 8;

	/**
	 * The same codec decodes every candidate version.
	 */
	private static final Codec v5_codec = new MessageCodec();

	private VersionChooser() {
		// no instances
	}

	/**
	 * Tries versions from highest to lowest and returns the first one that decodeWithVersion
	 * accepts. Throws MessageVersionException when none is accepted.
	 */
	public static final int getVersion(byte[] messageBytes) {

		Header header = null;
		int version = 0;
		for (int i = MAX_SUPPORTED_VERSION; i >= MIN_SUPPORTED_VERSION; i--) {
			header = decodeWithVersion(i, v5_codec, messageBytes);
			if (null != header) {
				version = i;
				break;
			}
		}

		if (header == null) {
			throw new MessageVersionException(MIN_SUPPORTED_VERSION, MAX_SUPPORTED_VERSION);
		}

		return version;
	}

	/**
	 * Returns the header only when its reported version matches expectedVersion. Returns null
	 * on a mismatch or on any decode exception.
	 */
	private static Header decodeWithVersion(int expectedVersion, Codec codec, byte[] messageBytes) {
		Header header = null;

		try {
			Header headerTmp = codec.decode(messageBytes).getHeader();
			int versionTmp = headerTmp.getVersion().getValue();
			if (versionTmp == expectedVersion) {
				header = headerTmp;
			}
		} catch (Exception ex) {
			header = null;
		}

		return header;
	}
}
