/*
 * Base for the pane's interaction modes: each one is bound to a single FSMDrawingPane, which calls
 * enter when switching to it and forwards mouse events, showing any exception thrown as an error
 * dialog.
 */
package drararex.gui;

import java.awt.event.MouseEvent;
import java.io.Serializable;

abstract class FSMDrawingState
		implements
			Serializable {
	
	protected FSMDrawingPane pane;

	
	public FSMDrawingState(FSMDrawingPane drawingPane) {
		pane = drawingPane;
	}
	
	public FSMDrawingPane getPane() {
		return pane;
	}
	
	public abstract void enter();
	
	public abstract void mouseClicked(MouseEvent event) throws Exception;
	public abstract void mousePressed(MouseEvent event) throws Exception;
	public abstract void mouseDragged(MouseEvent event) throws Exception;
	public abstract void mouseReleased(MouseEvent event) throws Exception;
	
}
