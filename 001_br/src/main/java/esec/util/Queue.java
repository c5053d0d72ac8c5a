/*
 * Contract for a first-in first-out object queue that also allows insertion at the front and
 * exposes its contents as a Vector.
 */
package esec.util;

import java.util.Vector;

public interface Queue {
	public boolean offer(Object obj);
	public boolean offerInTheBegin(Object obj);
	public Object poll();
	public Object peek();
	public int size();
	public boolean hasElement();
	public boolean contains(Object obj);
	public boolean remove(Object obj);
	public void clear();
	public Vector getQueue();
}
