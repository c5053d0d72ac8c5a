package br.com.jalvalor.icpm.mobile.document;

import br.com.jalvalor.icpm.messages.entities.body.basic.EnumRef;
import br.com.jalvalor.icpm.mobile.exceptions.TemplateException;


/**
 * Holds the signing request data and the text made by putting params[N].toString() in place of
 * each "\xN" in the template.
 */
public class IcpmDocument {
	private int mssId;
	private String apName;
	private double cost;
	private String text;
	private boolean complex;
	private byte[] hash;
	/**
	 * Stays 0 when built by the constructor without an id.
	 */
	private long id;
	public IcpmDocument(int mssId, String apName, double cost, boolean complex,
			byte[] hash, String template, Object[] params)
			throws TemplateException {
		// Runs before any field is set, so a bad parameter count leaves no half-built object.
		// Extra parameters are accepted.
		validate(template, params);
		this.mssId = mssId;
		this.apName = apName;
		this.cost = cost;
		this.complex = complex;
		this.hash = hash;
		this.text = buildText(template, params);
	}
	public IcpmDocument(int mssId, String apName, double cost, boolean complex,
			byte[] hash, String template, Object[] params, long id)
			throws TemplateException {
		validate(template, params);
		this.mssId = mssId;
		this.apName = apName;
		this.cost = cost;
		this.complex = complex;
		this.hash = hash;
		this.text = buildText(template, params);
		this.id = id;
	}

	public int getMssId() {
		return mssId;
	}

	public String getApName() {
		return apName;
	}

	public double getCost() {
		return cost;
	}

	public String getText() {
		return text;
	}

	public boolean isComplex() {
		return complex;
	}

	public byte[] getHash() {
		return hash;
	}

	public long getId() {
		return id;
	}

	public void validate(String template, Object[] params)
			throws TemplateException {
		int expectedParametersLength = getExpectedParametersLength(template);
		if (expectedParametersLength > params.length) {
			throw new TemplateException(expectedParametersLength, params.length);
		}
	}

	/**
	 * Replaces placeholders in index order. For example, "Pay \x0 to \x1" with {"10", "A"} gives
	 * "Pay 10 to A". Text inserted from a parameter is not scanned again.
	 */
	private String buildText(String template, Object[] params) {
		String[] repls = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			Object param = params[i];
			if (param instanceof EnumRef) {
				throw new IllegalArgumentException(
						"Enum Ref is not support yet.");
			}
			// A null parameter throws NullPointerException here.
			repls[i] = param.toString();
		}
		StringBuilder text = new StringBuilder();
		int pos = 0;
		int idx;
		while ((idx = template.indexOf("\\x", pos)) != -1) {
			text.append(template, pos, idx);
			if (idx + 2 < template.length()) {
				int d = template.charAt(idx + 2) - '0';
				if (d >= 0 && d <= 9 && d < repls.length) {
					text.append(repls[d]);
					pos = idx + 3;
					continue;
				}
			}
			text.append("\\x");
			pos = idx + 2;
		}
		text.append(template.substring(pos));
		return text.toString();
	}

	// Highest single-digit placeholder index "\xN" in the template, plus one
	private int getExpectedParametersLength(String template) {
		// Starting at -3 makes the first substring the whole template. Later passes skip the three
		// characters "\xN" that were just read. "a\x0b\x2" gives 3, and a template with no
		// placeholder gives 0.
		int i = -3;
		int greater = -1;
		String t = template;
		do {
			t = t.substring(i + 3);
			i = t.indexOf("\\x");
			if (i != -1) {
				// A non-digit after "\x" throws NumberFormatException. A "\x" at the very end
				// throws StringIndexOutOfBoundsException.
				int aux = Integer.valueOf(String.valueOf(t.charAt(i + 2)));
				if (aux > greater) {
					greater = aux;
				}
			}
		} while (i != -1);
		return greater + 1;
	}

}
