/*
 * Puts the pane in a mode for drawing one edge. A press on a state creates a temporary edge to a
 * hidden 1x1 state that a drag keeps under the cursor, so the arrow follows the mouse. The release
 * removes the temporary edge and, if the cursor is over a state, adds a real edge with an empty
 * label and returns the pane to normal operations. Failures are thrown as exceptions that carry
 * the user's message.
 */
package drararex.gui;

import java.awt.Cursor;
import java.awt.event.MouseEvent;


class DrawingAnEdgeState extends FSMDrawingState {

  /**
   * This state is never added to the pane, so hit tests can never return it; it only gives the
   * temporary edge a moving end point.
   */
  protected LabeledState tempStateForDragging = new LabeledState("");
  protected ConnectivityEdge tempEdgeForDragging;
  protected Cursor drawingEdgeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
  protected LabeledState sourceState;


  public DrawingAnEdgeState(FSMDrawingPane pane) {
    super(pane);
  }



  public void enter() {
    getPane().setCursor(drawingEdgeCursor);
    getPane().setIsDragging(false);
  }


  public void mouseClicked(MouseEvent e) throws Exception {

  }


	public void mouseDragged(MouseEvent e) throws Exception {
	    // Moving the phantom state's corner is enough, because the edge recomputes its end points
	    // on every paint.
	    tempStateForDragging.setFrame(e.getX(), e.getY(), 1, 1);
	}


  public void mousePressed(MouseEvent e) throws Exception {

    Object sourceObject = getPane().getObjectMouseIsOn(e);
    if (!(sourceObject instanceof LabeledState)) {
      // A press off any state aborts the gesture; the thrown message is what the user sees.
      throw new Exception("You must start an edge from a state");
    }
    sourceState = (LabeledState) sourceObject;
    tempStateForDragging.setFrame(sourceState.getX(), sourceState.getY(), 1, 1);
    tempEdgeForDragging = new ConnectivityEdge(sourceState, tempStateForDragging);
    getPane().addDrawingObject(tempEdgeForDragging);

  }


  public void mouseReleased(MouseEvent e) throws Exception {
    // An aborted press left no temporary edge, so there is no edge to end.
    if (tempEdgeForDragging == null) {
      return;
    }
    // The temporary edge is detached from the source state and removed from the pane before the
    // hit test, so the test cannot find the temporary edge itself under the cursor.
    tempEdgeForDragging.objectIsBeingDeleted();
    getPane().removeDrawingObject(tempEdgeForDragging);
    tempEdgeForDragging = null;

    Object targetObject = getPane().getObjectMouseIsOn(e);
    if (targetObject == null) {
      throw new Exception("You must end an edge on a state");
    }

    if (targetObject instanceof LabeledState) {

      // An empty label makes the edge draw an empty string; a real message is entered later
      // through the edge's editor.
      String edgeLabel = "";

      ConnectivityEdge edge = new ConnectivityEdge(sourceState,
          (LabeledState) targetObject);

      edge.setEdgeLabel(edgeLabel);
      getPane().addDrawingObject(edge);
      getPane().drawingNormalOpsSelected();
    } else {
      throw new Exception("You must end an edge on a state");
    }
  }
}
