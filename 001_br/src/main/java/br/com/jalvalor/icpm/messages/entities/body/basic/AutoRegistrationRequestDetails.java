/*
 * Holds an auto-registration request: a platform type, an optional platform version, an optional
 * old device alias and a random password. These fields are written and read as a sequence on the
 * unaligned PER streams. The two optional strings are listed in the preamble with null defaults,
 * encoded with a null default and decoded with the preamble. The platform type and password are
 * written with no default. doEncode and doDecode must visit platform type, version, alias and
 * password in the same order, or a written message will not read back.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class AutoRegistrationRequestDetails extends Sequence {
	/**
	 * Both constructors create a Platform here, so a new instance starts with a non-null platform
	 * type.
	 */
	private Platform platformType;
	private FlexString platformVersion;
	private FlexString oldDeviceAlias;
	private FlexString randomPassword;
	
	public AutoRegistrationRequestDetails(){
		this.platformType = new Platform();
	}
	
	public AutoRegistrationRequestDetails(final int platformType,final String platformVersion, final String oldDeviceAlias,final String randomPassword){
		this.platformType = new Platform(platformType);
		
		// A null version or alias is kept as null rather than wrapped, matching the null defaults
		// paired with these two fields in getPreamble.
		this.platformVersion = (null == platformVersion) ? null : new FlexString(platformVersion);
		this.oldDeviceAlias = (null != oldDeviceAlias) ? new FlexString(oldDeviceAlias) : null;
		this.randomPassword = new FlexString(randomPassword);
	}
	
	/**
	 * Lists the optional fields in wire order, each paired with its default; both defaults are
	 * null.
	 */
	public Preamble getPreamble(){
		return Preamble.ofSequence(new Object[]{platformVersion,
												oldDeviceAlias
											   },
								   
								   new Object[]{null,
												null
				                               });
	}
	
	protected void doEncode(final UperOutputStream out) {
		Codec.encode(out, platformType);
		
		// The null passed here is the same default given for this field in getPreamble, and the
		// two must stay in step.
		Codec.encode(out, platformVersion, null);
		Codec.encode(out, oldDeviceAlias, null);
		
		Codec.encode(out, randomPassword);
	}

	/**
	 * Reads fields in exactly the order doEncode wrote them; only the two optional strings consult
	 * the preamble. The casts rely on Codec returning an instance of the class asked for.
	 */
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		platformType = (Platform)Codec.decode(in, Platform.class);
		
		platformVersion = (FlexString)Codec.decode(in, FlexString.class, preamble);
		oldDeviceAlias = (FlexString)Codec.decode(in, FlexString.class, preamble);
		
		randomPassword = (FlexString)Codec.decode(in, FlexString.class);
	}
	
	public FlexString getOldDeviceAlias() {
		return oldDeviceAlias;
	}

	public void setOldDeviceAlias(final FlexString oldDeviceAlias) {
		this.oldDeviceAlias = oldDeviceAlias;
	}

	public FlexString getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformType(final Platform platformType) {
		this.platformType = platformType;
	}

	public FlexString getRandomPassword() {
		return randomPassword;
	}

	public void setPlatformVersion(final FlexString platformVersion) {
		this.platformVersion = platformVersion;
	}

	public Platform getPlatformType() {
		return platformType;
	}

	public void setRandomPassword(final FlexString randomPassword) {
		this.randomPassword = randomPassword;
	}

	public boolean equals(Object o) {
	    boolean result;
	    if (this == o) {
	        result = true;
	    } else if (o == null || getClass() != o.getClass()) {
	        result = false;
	    } else {
	        AutoRegistrationRequestDetails that = (AutoRegistrationRequestDetails) o;

	        boolean same;

	        // Compares the fields in declaration order and stops at the first mismatch; two null
	        // fields count as equal.
	        same = platformType != null ? platformType.equals(that.platformType) : that.platformType == null;
	        if (same) {
	            same = platformVersion != null ? platformVersion.equals(that.platformVersion) : that.platformVersion == null;
	            if (same) {
	                same = oldDeviceAlias != null ? oldDeviceAlias.equals(that.oldDeviceAlias) : that.oldDeviceAlias == null;
	                if (same) {
	                    if (randomPassword != null) {
	                        same = randomPassword.equals(that.randomPassword);
	                    } else {
	                        same = that.randomPassword == null;
	                    }
	                }
	            }
	        }
	        result = same;
	    }
	    
	    return result;
	}

	public int hashCode() {
	    int result;

	    // Combines the same four fields that equals compares, using the 31 multiplier and 0 for
	    // null, so equal objects give equal hashes.
	    result = platformType != null ? platformType.hashCode() : 0;
	    result = 31 * result + (platformVersion != null ? platformVersion.hashCode() : 0);
	    result = 31 * result + (oldDeviceAlias != null ? oldDeviceAlias.hashCode() : 0);
	    result = 31 * result + (randomPassword != null ? randomPassword.hashCode() : 0);

	    return result;
	}
	
	public String toString() {
	    return toString(0);
	}

	/**
	 * Builds a header, one line per field at the given nesting level, and a footer, using the
	 * shared print helpers.
	 */
	public String toString(int level) {
	    StringBuffer sb = new StringBuffer();

	    sb.append(PrintUtil.header(this.getClass()));

	    sb.append(PrintUtil.attribute(level, "platformType", platformType));
	    sb.append(PrintUtil.attribute(level, "platformVersion", platformVersion));
	    sb.append(PrintUtil.attribute(level, "oldDeviceAlias", oldDeviceAlias));
	    sb.append(PrintUtil.attribute(level, "randomPassword", randomPassword));

	    sb.append(PrintUtil.footer(level));

	    return sb.toString();
	}


}
