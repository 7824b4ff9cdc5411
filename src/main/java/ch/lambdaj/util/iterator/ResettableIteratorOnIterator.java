/*
 * Makes a one-pass iterator replayable: elements read from the source are recorded in cache, and
 * reset moves them into innerIterable and restarts innerIterator, so next serves recorded elements
 * first and only then reads on from the source.
 */
package ch.lambdaj.util.iterator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class ResettableIteratorOnIterator<T> extends ResettableIterator<T> {

	private final List<T> innerIterable = new LinkedList<T>();
	private final List<T> cache = new LinkedList<T>();
	private final Iterator<T> iterator;
	private Iterator<T> innerIterator;

	public ResettableIteratorOnIterator(Iterator<T> iterator) {
		this.iterator = iterator;
		innerIterator = innerIterable.iterator();
	}

	@Override
	public void reset() {
		innerIterable.addAll(cache);
		cache.clear();
		innerIterator = innerIterable.iterator();
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext() || innerIterator.hasNext();
	}

	@Override
	public T next() {
		T next;
		// Replayed elements come before new ones, so after reset the sequence starts again from
		// the first element ever read, e.g. a, b, reset, then a, b, c.
		if (innerIterator.hasNext()) {
			next = innerIterator.next();
		} else if (iterator.hasNext()) {
			next = iterator.next();
			cache.add(next);
		} else {
			throw new NoSuchElementException();
		}
		return next;
	}
}
