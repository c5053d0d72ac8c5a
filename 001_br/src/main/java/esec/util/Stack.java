package esec.util;

import java.util.Vector;

/**
 * Last-in-first-out stack over a Vector; the element at index 0 is the bottom.
 */
public class Stack<E> extends Vector<E> {

	private static final long serialVersionUID = 1L;

	public E push(E item) {
		addElement(item);
		return item;
	}

	/**
	 * Throws java.util.EmptyStackException when empty.
	 */
	public synchronized E pop() {
		E item = peek();
		removeElementAt(size() - 1);
		return item;
	}

	/**
	 * Throws java.util.EmptyStackException when empty.
	 */
	public synchronized E peek() {
		if (isEmpty())
			throw new java.util.EmptyStackException();
		return elementAt(size() - 1);
	}
}
