/*
 * A first-in first-out queue backed by a Vector, with every public method synchronized on the
 * instance so that offers, polls and reads do not interleave. poll and peek return null when the
 * queue is empty, so a queued null element looks the same as an empty queue.
 */
package esec.util.concurrent;

import esec.util.Queue;

import java.util.Vector;

public class SynchronousQueue implements Queue{
	/**
	 * Subclasses can reach this directly, but any access outside the synchronized methods does not
	 * take the lock.
	 */
	protected Vector queue;

	public SynchronousQueue(){
		queue = new Vector();
	}

	/*
	 * @param obj
	 */
	public synchronized boolean offer(Object obj){
		this.queue.addElement(obj);
		return true;
	}

	/*
	 * @param obj
	 */
	public synchronized boolean offerInTheBegin(Object obj){
		this.queue.insertElementAt(obj, 0);
		return true;
	}

	/*
	 * @return java.lang.Object
	 */
	public synchronized Object poll(){
		Object o;
		if (queue == null || queue.size() == 0){
			o = null;
		} else {
			o = queue.firstElement();
			// Removing index 0 shifts every remaining element, so each poll takes time linear in
			// the queue size.
			queue.removeElementAt(0);
		}
		return o;
	}

	/*
	 * @return java.lang.Object
	 */
	public synchronized Object peek(){
		return (queue != null && queue.size() != 0) ? queue.firstElement() : null;
	}

	/*
	 * @return int
	 */
	public synchronized int size(){
		return queue.size();
	}

	/*
	 * @return boolean
	 */
	public synchronized boolean hasElement(){
		return (queue.size() > 0) ? true : false;
	}

	/*
	 * @param obj
	 * @return boolean
	 */
	public synchronized boolean contains(Object obj){
		return queue.contains(obj);
	}

	public synchronized void clear(){
		queue.removeAllElements();
	}

	/*
	 * @return java.util.Vector
	 */
	public synchronized Vector getQueue(){
		// Copies the elements one by one under the lock, so callers can change the returned Vector
		// without affecting the queue.
		Vector newQueue = new Vector(queue.size());
		for (int i=0; i < queue.size(); i++){
			newQueue.addElement(queue.elementAt(i));
		}
		return newQueue;
	}

	public synchronized boolean remove(Object obj){
		return queue.removeElement(obj);
	}
}
