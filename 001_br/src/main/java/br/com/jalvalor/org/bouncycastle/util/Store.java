package br.com.jalvalor.org.bouncycastle.util;

import java.util.Collection;
import org.bouncycastle.util.StoreException;

/**
 * Basic root interface for a Collection matching class.
 */
public interface Store {
	/**
	 * Return a Collection of matches from this store.
	 * 
	 * @param selector Object to use to select matches from this Store.
	 * @return a possibly empty collection of selected objects.
	 */
	Collection getMatches(Selector selector) throws StoreException;
}
