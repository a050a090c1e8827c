/*
 * Checks CommandHandler's splitting and inComment on fixed strings. commands() calls setInput and
 * then drains the iterator, so each call replaces the handler's earlier input.
 */
package sqlclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandHandlerTest {
	private final CommandHandler handler = new CommandHandler();

	private List<String> commands(String input) {
		handler.setInput(input);
		List<String> list = new ArrayList<String>();
		while (handler.hasNext())
			list.add(handler.next());
		return list;
	}

	@Test
	void splitsAtSemicolonsOutsideQuotesAndComments() {
		assertEquals(List.of("insert into t values ('a;b', \"c;d\", 'it''s')",
						"select 1   from t", "values 2"),
				commands("insert into t values ('a;b', \"c;d\", 'it''s'); -- x;y\n" +
						" select 1 /* p; q */ from t;\n\n ; values 2"));
	}

	@Test
	void findsNoCommandInBlankOrCommentedInput() {
		assertEquals(List.of(), commands(""));
		// A lone ';' and comment-only text yield only empty statements, which are dropped.
		assertEquals(List.of(), commands("  -- only;\n/* a; b */ ;"));
	}

	@Test
	void tellsWhetherTheSemicolonBeforeTheCaretIsInAComment() {
		String text = "-- a comment;\nselect 1; /* b; */ select ';";
		handler.setInput(text);
		assertTrue(handler.inComment(text.indexOf(';') + 1));
		assertFalse(handler.inComment(text.indexOf("1;") + 2));
		assertTrue(handler.inComment(text.indexOf("b;") + 2));
		// The caret follows the final ';', which sits inside the unclosed quote "';". That quoted
		// part runs to the end and is not a comment.
		assertFalse(handler.inComment(text.length()));
	}
}
