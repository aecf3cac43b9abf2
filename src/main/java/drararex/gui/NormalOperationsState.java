/*
 * The drawing pane's plain mode: entering it sets the default cursor and turns on the pane's
 * dragging flag, and all four mouse handlers do nothing.
 */
package drararex.gui;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * In the normal operations state for manipulating states and transitions
 * 
 *  
 */
class NormalOperationsState extends FSMDrawingState {
	/**
	 * A single cursor shared by every instance, created once when the class loads.
	 */
	protected static Cursor normalCursor;
	static {
		normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	}

	public NormalOperationsState(FSMDrawingPane pane) {
		super(pane);
	}

	public void enter() {
		getPane().setCursor(normalCursor);
		getPane().setIsDragging(true);
	}

	public void mouseClicked(MouseEvent e) throws Exception {
		// Nothing to do
	}

	public void mouseDragged(MouseEvent e) throws Exception {
	}

	public void mousePressed(MouseEvent e) throws Exception {
	}

	public void mouseReleased(MouseEvent e) throws Exception {
	}
}
