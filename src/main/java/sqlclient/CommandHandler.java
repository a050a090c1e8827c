package sqlclient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits the input into statements at each ';' outside quotes and comments. Each statement comes
 * trimmed, without its ';' and with its comments removed; empty ones are skipped. Text after the
 * last ';' is a statement too.
 */
final class CommandHandler {
	private String input = "";
	private Iterator<String> commands;

	public void setInput(String input) {
		this.input = input;
		List<String> list = new ArrayList<String>();
		StringBuilder buf = new StringBuilder();
		for (int i = 0, end; i < input.length(); i = end) {
			end = partEnd(i);
			if (isComment(i))
				buf.append(' ');
			else if (input.charAt(i) == ';') {
				add(list, buf);
				buf.setLength(0);
			} else
				buf.append(input, i, end);
		}
		add(list, buf);
		commands = list.iterator();
	}

	/**
	 * True when the character at caret - 1, the ';' that Enter follows, lies inside a comment.
	 */
	public boolean inComment(int caret) {
		for (int i = 0, end; i < caret && i < input.length(); i = end) {
			end = partEnd(i);
			if (caret - 1 < end)
				return isComment(i);
		}
		return false;
	}

	public boolean hasNext() {
		return commands.hasNext();
	}

	public String next() {
		return commands.next();
	}

	private static void add(List<String> list, StringBuilder buf) {
		String command = buf.toString().trim();
		if (command.length() > 0)
			list.add(command);
	}

	private boolean isComment(int i) {
		return input.startsWith("--", i) || input.startsWith("/*", i);
	}

	/**
	 * The end of the part that starts at i: a line comment (without its newline), a block comment,
	 * a quoted text, or else the single character at i. An unclosed part runs to the end.
	 */
	private int partEnd(int i) {
		int end;
		if (input.startsWith("--", i))
			end = input.indexOf('\n', i);
		else if (input.startsWith("/*", i)) {
			end = input.indexOf("*/", i + 2);
			if (end >= 0)
				end += 2;
		} else if (input.charAt(i) == '\'' || input.charAt(i) == '"') {
			end = input.indexOf(input.charAt(i), i + 1);
			if (end >= 0)
				end++;
		} else
			end = i + 1;
		return end < 0 ? input.length() : end;
	}
}
