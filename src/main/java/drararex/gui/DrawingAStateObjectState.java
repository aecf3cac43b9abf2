/*
 * Puts the pane in a mode for placing one new state. A click creates a 50x50 LabeledState with its
 * corner at the click point, labelled with a running counter, adds it to the pane, and switches
 * the pane back to normal operations.
 */
package drararex.gui;

import java.awt.Cursor;
import java.awt.event.MouseEvent;


class DrawingAStateObjectState extends FSMDrawingState {

  protected Cursor drawingStateCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
  /**
   * The next state's label: the first click gives "1" and raises this to 2; setStateNumber lets
   * numbering continue from a chosen value.
   */
  protected int stateNumber = 1;


  public DrawingAStateObjectState(FSMDrawingPane pane) {
    super(pane);
  }


  public void enter() {
    getPane().setCursor(drawingStateCursor);
    // With dragging off, the pane forwards no press, drag or release to its objects while this
    // mode is active.
    getPane().setIsDragging(false);
  }


  public void mouseClicked(MouseEvent e) throws Exception {

    String stateLabel = new StringBuffer().append(stateNumber).toString();
    stateNumber++;

    LabeledState state = new LabeledState(stateLabel);
    state.setFrame(e.getX(), e.getY(), 50,50);

    pane.addDrawingObject(state);
    pane.drawingNormalOpsSelected();
  }


  public void setStateNumber(int number) {
    this.stateNumber = number;
  }

  public int getStateNumber() {
    return stateNumber;
  }


	public void mouseDragged(MouseEvent e) throws Exception {
	}

	public void mousePressed(MouseEvent e) throws Exception {
	}

	public void mouseReleased(MouseEvent e) throws Exception {
	}	
 }
