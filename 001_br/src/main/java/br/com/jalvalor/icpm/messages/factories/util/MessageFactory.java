package br.com.jalvalor.icpm.messages.factories.util;

import br.com.jalvalor.icpm.messages.base.Header;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;

import esec.util.Vectors;

import java.util.Vector;

/**
 * Resource for version-agnostic creation of {@link Message}s. This class chooses between different
 * implementations based on the requested version.
 */
public abstract class MessageFactory {

	/**
	 * Only one codec entry, at minor version 7, so every version from 7 up gets this codec and any
	 * version below 7 throws IllegalStateException.
	 */
	private static CodecMappingEntry[] codecMapping = {
			new CodecMappingEntry(7, new MessageCodec()),
	};

	/**
	 * Null until the first createMessage or convertMessage call builds it through
	 * loadDelegateMapping.
	 */
	protected DelegateMappingEntry[] delegateMapping;

	/**
	 * Builds the mapping of minor versions to the resources that create and convert messages.
	 *
	 * @return The mapping built with the given {@code Builder}.
	 */
	public abstract DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder);

	/**
	 * Creates a {@link Codec} compatible with the given library version.
	 *
	 * @param version The library version for which a {@code Codec} is required.
	 * @return The {@code Codec} to be used.
	 */
	public static Codec getCodec(int version) {
		CodecMappingEntry mapping = (CodecMappingEntry) findMapping(version, codecMapping);
		return mapping.codec;
	}

	/**
	 * Extracts the version of the library used to encode the given {@code byte[]}.
	 *
	 * @param messageBytes A {@code byte[]} containing a message to be decoded
	 * @return The version of the library used to encode the given {@code byte[]}
	 */
	public static int findVersion(byte[] messageBytes) {

		Header header;
		int value;
		// Tries versions from highest to lowest and returns the first whose decoded header reports
		// that same version. Decode failures are swallowed so the next version is tried. Returns
		// -1 when none match.
		for (int i = VersionChooser.MAX_SUPPORTED_VERSION; i >= VersionChooser.MIN_SUPPORTED_VERSION; i--) {
			try {
				header = getCodec(i).decode(messageBytes).getHeader();
				value = header.getVersion().getValue();
				if (value == i) {
					return value;
				}
			} catch (Exception ex) {}
		}

		return -1;
	}

	protected Message createMessage(int version) {
		loadDelegateMapping();

		DelegateMappingEntry mapping = (DelegateMappingEntry) findMapping(version, this.delegateMapping);
		return mapping.creator.createMessage();
	}

	protected Message convertMessage(int version) {
		loadDelegateMapping();

		DelegateMappingEntry mapping = (DelegateMappingEntry) findMapping(version, this.delegateMapping);
		return mapping.converter.convertMessage();
	}

	/**
	 * Picks the entry with the highest minorVersion that does not exceed the requested version,
	 * whatever the array order. With entries 5 and 7, version 6 gives 5 and version 9 gives 7. If
	 * two entries share a minor version, the first one wins because the comparison is strict. An
	 * empty array, or a version below every entry, throws.
	 */
	private static final MappingEntry findMapping(int version, MappingEntry[] mapping) {
		MappingEntry entry = null;

		MappingEntry candidate;
		for (int i = 0; i < mapping.length; i++) {
			candidate = mapping[i];
			// always using the latest minor version.
			if (version >= candidate.minorVersion && (entry == null || entry.minorVersion < candidate.minorVersion)) {
				entry = candidate;
			}
		}

		if (entry == null) {
			throw new IllegalStateException("Version not supported: " + version);
		}
		return entry;
	}

	/**
	 * Builds the mapping only once. A null result from buildDelegateMapping makes the next call
	 * build it again.
	 */
	private void loadDelegateMapping() {
		if (this.delegateMapping == null) {
			this.delegateMapping = buildDelegateMapping(new DelegateMappingEntry.Builder());
		}
	}

	/**
	 * Encapsulates the construction of a {@code Message} with a given minor version.
	 */
	public interface DelegateCreator {
		Message createMessage();
	}


	/**
	 * Encapsulates the conversion of a {@code Message} with a given minor version to another.
	 */
	public interface DelegateConverter {
		Message convertMessage();
	}

	public static final class CodecMappingEntry extends MappingEntry {

		public final Codec codec;

		/**
		 * Private, so codec entries can only be declared in this class.
		 */
		private CodecMappingEntry(int minorVersion, Codec codec) {
			super(minorVersion);
			this.codec = codec;
		}
	}

	/**
	 * Encapsulates a {@link Message} version and the resource to create it.
	 */
	public static final class DelegateMappingEntry extends MappingEntry {

		public final DelegateCreator creator;
		public final DelegateConverter converter;


		/**
		 * Private, so entries are only created through Builder.map.
		 */
		private DelegateMappingEntry(int minorVersion, DelegateCreator creator, DelegateConverter converter) {
			super(minorVersion);
			this.creator = creator;
			this.converter = converter;
		}

		/**
		 * Builder of a {@link DelegateMappingEntry}[].
		 *
		 * @see MessageFactory#buildDelegateMapping(DelegateMappingEntry.Builder)
		 */
		public static final class Builder {
			/**
			 * Keeps entries in the order map was called.
			 */
			private Vector list = new Vector();

			/**
			 * Associates minor version and creator.
			 */
			public Builder map(int minorVersion, DelegateCreator creator, DelegateConverter converter) {
				list.addElement(new DelegateMappingEntry(minorVersion, creator, converter));
				return this;
			}

			/**
			 * Transform the arguments of methods calls into a {@link DelegateMappingEntry}[].
			 *
			 * @return A {@link DelegateMappingEntry}[].
			 */
			public DelegateMappingEntry[] build() {
				// Copies into a typed array in insertion order. The builder keeps its entries, so
				// later calls return them again.
				DelegateMappingEntry[] array = new DelegateMappingEntry[this.list.size()];
				Object[] o = Vectors.toArray(this.list);
				for (int i = 0; i < array.length; i++) {
					array[i] = (DelegateMappingEntry) o[i];
				}
				return array;
			}
		}
	}

	/**
	 * Helper abstraction for mapping minor versions to implementations.
	 */
	public static abstract class MappingEntry {

		/**
		 * Matched when the requested version is greater than or equal to this value.
		 */
		public final int minorVersion;

		public MappingEntry(int minorVersion) {
			this.minorVersion = minorVersion;
		}
	}

}
