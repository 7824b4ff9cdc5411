/*
 * JUnit test of ResettableIteratorOnIterator. After part of the wrapped iterator has been read,
 * reset must replay the elements already read, in order, and then continue with the unread ones,
 * any number of times.
 */
package ch.lambdaj.util.iterator;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class ResettableIteratorOnIteratorTest {

	static List<String> drain(ResettableIterator<String> it) {
		List<String> out = new ArrayList<String>();
		while (it.hasNext()) {
			out.add(it.next());
		}
		return out;
	}

	@Test
	public void resetReplaysWhatWasReadInOrderBeforeReadingOn() {
		ResettableIterator<String> it = new ResettableIteratorOnIterator<String>(Arrays.asList("a", "b", "c", "d").iterator());
		assertEquals("a", it.next());
		assertEquals("b", it.next());
		it.reset();
		assertEquals("a", it.next());
		it.reset();
		assertEquals(Arrays.asList("a", "b", "c", "d"), drain(it));
		it.reset();
		// Only a and b were buffered before the first drain; after it, all four come from the
		// buffer.
		assertEquals(Arrays.asList("a", "b", "c", "d"), drain(it));
		try {
			it.next();
			fail();
		} catch (NoSuchElementException expected) {
		}
	}
}
