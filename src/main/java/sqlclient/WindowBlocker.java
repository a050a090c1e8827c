package sqlclient;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JFrame;

/**
 * While blocked, the window shows the wait cursor and its glass pane takes the mouse clicks. Key
 * presses are dropped, but key releases still go through, since SqlClient tracks Ctrl through
 * keyReleased. setBlocked may be called from any thread; the change is queued on the event thread
 * after the work queued before it.
 */
final class WindowBlocker implements KeyEventDispatcher {
	private final Component glass;
	private boolean blocked;

	WindowBlocker(JFrame frame) {
		glass = frame.getGlassPane();
		glass.addMouseListener(new MouseAdapter() {
		});
		glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		KeyboardFocusManager.getCurrentKeyboardFocusManager().
				addKeyEventDispatcher(this);
	}

	public void setBlocked(final boolean b) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				blocked = b;
				glass.setVisible(b);
			}
		});
	}

	public boolean dispatchKeyEvent(KeyEvent e) {
		return blocked && e.getID() != KeyEvent.KEY_RELEASED;
	}
}
