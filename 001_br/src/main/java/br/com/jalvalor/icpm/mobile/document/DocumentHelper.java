/*
 * Builds IcpmDocument objects from a stored template, found by its number, and a list of message
 * parameters. Both create methods first call load, which makes sure a template numbered 0 exists.
 * They then read the single template whose number equals templateId. Its body and the converted
 * parameters go to the IcpmDocument constructor, and the batch variant also passes an id. Any
 * RecordException raised along the way becomes a TemplateException naming the requested id, and
 * the cause is dropped.
 */
package br.com.jalvalor.icpm.mobile.document;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.entities.body.basic.EnumRef;
import br.com.jalvalor.icpm.messages.entities.template.TemplateParams;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.exceptions.TemplateException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.model.TemplateRecord;

public class DocumentHelper {
	/**
	 * Static, so every caller in the process shares it; it is set only on the path where load
	 * inserts the default template.
	 */
	private static boolean loaded = false;

	public static IcpmDocument createDoc(int mssId, String apName,
			double cost, boolean complex, byte[] hash, short templateId,
			TemplateParams templateParams, RecordManager recordManager)
			throws TemplateException {
		try {
			load(recordManager);
			// A RecordException from load or from this lookup is reported below as an unrecognised
			// templateId.
			TemplateRecord template = recordManager.query(TemplateRecord.class)
					.where(TemplateRecord.NUMBER).eq(templateId)
					.singleResult();
			return new IcpmDocument(mssId, apName, cost, complex, hash,
					template.getBody(), getTemplateParamsArray(templateParams));
		} catch (RecordException e) {
			throw new TemplateException(templateId);
		}
	}

	public static IcpmDocument createBatchDoc(int mssId, String apName,
			double cost, boolean complex, byte[] hash, short templateId,
			TemplateParams templateParams, RecordManager recordManager, long id)
			throws TemplateException {
		try {
			load(recordManager);
			TemplateRecord template = recordManager.query(TemplateRecord.class)
					.where(TemplateRecord.NUMBER).eq(templateId)
					.singleResult();
			// Same steps as createDoc; the only difference is that id is handed to the document.
			return new IcpmDocument(mssId, apName, cost, complex, hash,
					template.getBody(), getTemplateParamsArray(templateParams),
					id);
		} catch (RecordException e) {
			throw new TemplateException(templateId);
		}
	}

	/**
	 * Inserts template number 0 with the body "\x0" when no record has that number. That body is
	 * one placeholder, so the first parameter is rendered as it is: params {"Hi"} give "Hi".
	 */
	public static void load(RecordManager recordManager) throws RecordException {
		if (!loaded) {
			// Ensures the default template (number 0) exists
			if (recordManager.query(TemplateRecord.class)
					.where(TemplateRecord.NUMBER).eq(0L)
					.count() <= 0) {
				loaded = true;
				TemplateRecord t = new TemplateRecord();
				t.setNumber(0);
				t.setBody("\\x0");

				recordManager.save(t);
			}
		}
	}

	/**
	 * Unwraps each parameter's value: a FlexString becomes its string, an IntegralType becomes an
	 * Integer, and other values pass through unchanged. An EnumRef stops the conversion with
	 * IllegalArgumentException, and an empty TemplateParams gives an empty array.
	 */
	public static Object[] getTemplateParamsArray(TemplateParams templateParams) {
		Object[] array = new Object[templateParams.size()];
		for (int i = 0; i < templateParams.size(); i++) {
			array[i] = templateParams.get(i).getValue();
			if (array[i] instanceof FlexString) {
				array[i] = ((FlexString) array[i]).getValue();
			} else if (array[i] instanceof IntegralType) {
				array[i] = new Integer(((IntegralType) array[i]).getValue());
			} else if (array[i] instanceof EnumRef) {
				throw new IllegalArgumentException("Enum Ref is not support yet.");
			}
		}
		return array;
	}

}
