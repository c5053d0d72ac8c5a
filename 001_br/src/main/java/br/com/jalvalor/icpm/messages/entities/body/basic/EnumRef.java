/*
 * Pairs two small integers and encodes them as range-bounded integers with no preamble: first
 * enumId within 0 to 7, then enumOption within 0 to 15. doDecode reads them with the same bounds
 * and in the same order, so bounds and order must match on both sides or the decoded values shift.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

public class EnumRef extends Sequence {

	 
	private Integer enumId;
	private Integer enumOption;
	
	
	/**
	 * Shared lower bound; the two upper bounds are passed with it to writeInt and readInt.
	 */
	private static final int MIN_LENGTH = 0;
	private static final int MAX_LENGTH_ENUM_ID = 7;
	private static final int MAX_LENGTH_ENUM_OPTION = 15;

	public EnumRef() {
		enumId = null;
		enumOption = null;
	}

	public EnumRef(Integer enumId, Integer enumOption) {
		super();
		this.enumId = enumId;
		this.enumOption = enumOption;
	}

	@Override
	public Preamble getPreamble() {
		// there is no preamble for this entity
		return null;
	}

	
	@Override
	protected void doEncode(UperOutputStream out) {
		// Both fields must be non-null here, because intValue() on a null Integer throws
		// NullPointerException, as it would after the no-argument constructor alone.
		out.writeInt(enumId.intValue(), MIN_LENGTH, MAX_LENGTH_ENUM_ID );
		out.writeInt(enumOption.intValue(), MIN_LENGTH, MAX_LENGTH_ENUM_OPTION );

	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		enumId = new Integer(in.readInt(MIN_LENGTH, MAX_LENGTH_ENUM_ID));
		enumOption = new Integer(in.readInt(MIN_LENGTH, MAX_LENGTH_ENUM_OPTION));	}
	


	public Integer getEnumId() {
		return this.enumId;
	}
	
	public void setEnumId(Integer value) {
		this.enumId = value;
	}

	public Integer getEnumOption() {
		return enumOption;
	}

	public void setEnumOption(Integer value) {
		this.enumOption = value;
	}

	
	
	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(int wc) {
		// Ignores wc and prints a flat one-line form, for example EnumRef [enumId=2,
		// enumOption=5].
		return "EnumRef [enumId=" + enumId + ", enumOption=" + enumOption + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((enumId == null) ? 0 : enumId.hashCode());
		result = prime * result
				+ ((enumOption == null) ? 0 : enumOption.hashCode());
		return result;
	}

	/**
	 * A null field equals only a null field, which fits hashCode mapping null to 0.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EnumRef other = (EnumRef) obj;
		if (enumId == null) {
			if (other.enumId != null)
				return false;
		} else if (!enumId.equals(other.enumId))
			return false;
		if (enumOption == null) {
			if (other.enumOption != null)
				return false;
		} else if (!enumOption.equals(other.enumOption))
			return false;
		return true;
	}

}
