/*
 * Adds "b" twice and checks that it comes back once; prev walks back to the oldest entry, then
 * next walks forward to the text given by setLast, after which hasNext is false.
 */
package sqlclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class StringHistoryTest {
	@Test
	void keepsARepeatOnceAndGivesTheUnsentTextLast() {
		StringHistory history = new StringHistory();
		history.add("a");
		history.add("b");
		history.add("b");
		history.setLast("unsent");
		assertEquals("b", history.prev());
		assertEquals("a", history.prev());
		assertFalse(history.hasPrev());
		assertEquals("b", history.next());
		assertEquals("unsent", history.next());
		assertFalse(history.hasNext());
	}
}
