package sqlclient;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Selects all the text of a field when it gains focus, so that typing replaces it.
 */
final class TextFocus extends FocusAdapter {
	public void focusGained(FocusEvent e) {
		((JTextComponent) e.getComponent()).selectAll();
	}
}
