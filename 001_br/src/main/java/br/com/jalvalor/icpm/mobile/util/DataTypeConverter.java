package br.com.jalvalor.icpm.mobile.util;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;

/**
 * Convert a DataType to a DataTypes class
 */
@Deprecated
public class DataTypeConverter {

	/**
	 * Convert a DataType to a DataTypes class
	 * 
	 * @param dataType to convert
	 * @return equivalent in the other class
	 */
	public static DataTypes convert(DataType dataType) {
		DataTypes result;

		// Values 0 to 3 map in order. Any other value falls back to SHA256, the same as 0. A null
		// dataType throws NullPointerException here.
		switch (dataType.getValue()) {
			case 0:
				result = DataTypes.SHA256;
				break;
			case 1:
				result = DataTypes.MD5;
				break;
			case 2:
				result = DataTypes.WHIRLPOOL;
				break;
			case 3:
				result = DataTypes.RAW;
				break;
			default:
				result = DataTypes.SHA256;
		}

		return result;
	}

}
