package esec.util;

import java.util.Enumeration;
import java.util.Vector;

public final class Vectors {

	/**
	 * Private constructor, just because
	 */
	private Vectors() {
	}

	/**
	 * Transforma o Vector em Array de Objetos
	 *
	 * @param source
	 * @return (Object[]) Array de objetos
	 */
	public static Object[] toArray(Vector source) {
		// Elements keep the vector's order; an empty vector gives an empty array.
		Object[] result = new Object[source.size()];
		int i = 0;
		for (Enumeration enumeration = source.elements(); enumeration.hasMoreElements();) {
			Object element = enumeration.nextElement();
			result[i] = element;
			i++;
		}
		return result;
	}

}
