/*
 * Edits finite state machine drawings. Each mouse event goes first to DrawingPane, then to the
 * current FSMDrawingState (normal operations, drawing a state, or drawing an edge), and any
 * exception the state throws is shown as an error dialog. Small Action classes tie the popup menu
 * and the DELETE and ESCAPE keys to pane methods. The pane also remembers which state is initial,
 * outlines it with a dashed rectangle when painting, and writes it and the state tool's counter
 * after the superclass data.
 */
package drararex.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * This drawing pane creates finite state machines.
 */

public class FSMDrawingPane extends DrawingPane {

	/**
	 * Each action class keeps its pane and forwards to a single pane method.
	 */
	static class DeleteSelectedAction extends AbstractAction {
		final FSMDrawingPane owner;
		public DeleteSelectedAction(FSMDrawingPane pane) {
			super("Delete");
			owner = pane;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			owner.deleteSelectedObject();
		}
	}
	
	/**
	 * Has no display name; here it is bound only to ESCAPE, not added to the popup menu.
	 */
	static class SetNormalOpsAction extends AbstractAction {
		final FSMDrawingPane owner;
		SetNormalOpsAction(FSMDrawingPane pane) {
			owner = pane;
		}
		public void actionPerformed(ActionEvent e) {
			owner.drawingNormalOpsSelected();
		}
		
	}
	
	static class SetSelectedAsInitialState extends AbstractAction {
		final FSMDrawingPane owner;
		public SetSelectedAsInitialState (FSMDrawingPane pane) {
			super("Set as Initial");
			owner = pane;
		}
		public void actionPerformed(ActionEvent e) {
			owner.setCurrentlySelectedAsInitialState();
		}
	}
	
	static class AddStateAction extends AbstractAction {
		final FSMDrawingPane owner;
		public AddStateAction(FSMDrawingPane pane) {
			super("State");
			owner = pane;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			owner.drawingStateToolSelected();
		}
	}
	
	static class ConnectStatesAction extends AbstractAction {
		final FSMDrawingPane owner;
		public ConnectStatesAction(FSMDrawingPane pane) {
			super("Connect");
			owner = pane;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			owner.drawingEdgeToolSelected();
		}
	}
	
	static class EditObjectAction extends AbstractAction {
		final FSMDrawingPane owner;
		public EditObjectAction(FSMDrawingPane pane) {
			super("Edit");
			owner = pane;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			owner.editObject();
		}
	}

	/**
	 * Field initializers run before the constructor body, so these actions exist when the key
	 * bindings and popup menu are built.
	 */
	protected DeleteSelectedAction deleteSelectedAction = new DeleteSelectedAction(this);
	
	protected SetSelectedAsInitialState setSelectedAsInitial =
			new SetSelectedAsInitialState(this);
	
	protected AddStateAction addStateAction =
			new AddStateAction(this);
	
	protected ConnectStatesAction connectStatesActions =
			new ConnectStatesAction(this);
	
	protected EditObjectAction editAction =
			new EditObjectAction(this);
	
	/**
	 * Receives every mouse event; starts as normalOps.
	 */
	protected FSMDrawingState currentState;

	protected DrawingAnEdgeState drawingEdgeState;

	protected DrawingAStateObjectState drawingStateObject;

	protected NormalOperationsState normalOps;
	
	protected JPopupMenu popupMenu;

	protected transient Stroke showInitialStateStroke = 
	new BasicStroke(4.0f,BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_BEVEL, 0f,
			new float[] { 5, 5 }, 0f);

	/**
	 * Set from the selection and cleared when that object is deleted.
	 */
	private LabeledState initialState;

	public FSMDrawingPane() {
		initializeStateObjects();
		initializeKeyStrokes();
		initializePopupMenu();
	}

	/**
	 * Switching to the mode already active returns early, so enter runs only on a real change.
	 */
	public void drawingEdgeToolSelected() {
		if (currentState.equals(drawingEdgeState))
			return;
		currentState = drawingEdgeState;
		currentState.enter();
	}

	public void drawingNormalOpsSelected() {
		if (currentState.equals(normalOps))
			return;
		currentState = normalOps;
		currentState.enter();
	}

	public void drawingStateToolSelected() {
		if (currentState.equals(drawingStateObject))
			return;
		currentState = drawingStateObject;
		currentState.enter();
	}

	/**
	 * The exception is caught here, so repaint still runs after a failing state.
	 */
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		try {
			currentState.mouseClicked(e);
		} catch (Exception e1) {
			showMessage(e1);
		}
		repaint();
	}

	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		try {
			currentState.mouseDragged(e);
		} catch (Exception e1) {
			showMessage(e1);
		}
		repaint();
	}

	public void mousePressed(MouseEvent e) {
		// Focus is needed for the WHEN_FOCUSED key bindings to reach this pane.
		requestFocusInWindow();
		super.mousePressed(e);
		try {
			currentState.mousePressed(e);
		} catch (Exception e1) {
			showMessage(e1);
		}
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		try {
			currentState.mouseReleased(e);
		} catch (Exception e1) {
			showMessage(e1);
		}
		repaint();
	}

	/**
	 * Drawn after the superclass, so the outline lies on top of the state.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (initialState != null) {
			decorateInitialState(g);
		}
	}

	protected void decorateInitialState(Graphics g) {
		
		if (initialState == null)
			return;
		// A copy of the graphics is used so the stroke and paint changes do not leak to later
		// drawing; it is disposed afterwards.
		Graphics2D g2d = (Graphics2D) g.create();
		Stroke dashedStroke = 
			new BasicStroke(4.0f,BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, 0f,
					new float[] { 5, 5 }, 0f);
		
		g2d.setStroke(dashedStroke);
		g2d.setPaint(Color.BLACK);
		g2d.drawRect(
				(int)initialState.getX(), 
				(int)initialState.getY(), 
				(int)initialState.getWidth(), 
				(int)initialState.getHeight());
		g2d.dispose();
	}
	
	protected void deleteSelectedObject() {
		if (getSelectedObject() == null)
			return;
		if (getSelectedObject() == initialState) {
			initialState = null;
		}
		// Lets the selected object flag itself and any dependent drawables for deletion.
		getSelectedObject().objectIsBeingDeleted();
		ArrayList toBeDeleted = new ArrayList();
		for (int i = 0; i < getGraphicsComponents().size(); i++) {
			Drawable d = (Drawable) getGraphicsComponents().get(i);
			if (d.toBeDeleted()) {
				toBeDeleted.add(d);
			}
		}
		// Removal happens in a second pass so the indexed scan above does not skip elements as the
		// list shrinks.
		for (int i = 0; i < toBeDeleted.size(); i++) {
			removeDrawingObject((Drawable) toBeDeleted.get(i));
		}
		repaint();
	}

	/**
	 * Resets every action, then enables by context: with a selection, Delete and Edit, plus Set as
	 * Initial for a LabeledState; on empty space, State. Connect is enabled in both cases.
	 */
	protected JPopupMenu getPopupMenu(MouseEvent e) {
		addStateAction.setEnabled(false);
		connectStatesActions.setEnabled(true);
		deleteSelectedAction.setEnabled(false);
		setSelectedAsInitial.setEnabled(false);
		editAction.setEnabled(false);
		
		Drawable drawingObject = getSelectedObject();
		
		if (drawingObject != null) {
			deleteSelectedAction.setEnabled(true);
			editAction.setEnabled(true);
			if (drawingObject instanceof LabeledState) {
				setSelectedAsInitial.setEnabled(true);
			}
		} else {
			addStateAction.setEnabled(true);
			connectStatesActions.setEnabled(true);
		}
		
		return popupMenu;
	}
	
	protected void initializeKeyStrokes() {
	// The bindings apply to the pane that has the focus, which mousePressed gives it. ESCAPE
	// returns to normal operations.
	getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"),
			"deleteSelected");
	// The action map key must match the name used in the input map.
	getActionMap().put("deleteSelected", deleteSelectedAction);
	
	Action escapeAction = new SetNormalOpsAction(this);
	getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ESCAPE"),
			"escapeAction");
	getActionMap().put("escapeAction",escapeAction);
}
	
	protected void initializePopupMenu() {
		popupMenu = new JPopupMenu("DraraRex");
		popupMenu.add(addStateAction);
		popupMenu.add(connectStatesActions);
		popupMenu.add(editAction);
		popupMenu.add(deleteSelectedAction);
		popupMenu.add(setSelectedAsInitial);
		popupMenu.pack();
	}

	protected void initializeStateObjects() {
	drawingEdgeState = new DrawingAnEdgeState(this);
	normalOps = new NormalOperationsState(this);
	drawingStateObject = new DrawingAStateObjectState(this);
	// currentState is non-null from here on, which the mouse handlers rely on.
	currentState = normalOps;
}
	
	protected void setCurrentlySelectedAsInitialState() {
		// With nothing selected this clears the initial state.
		initialState = (LabeledState) getSelectedObject();
	}
	
	protected void editObject() {
		if (getSelectedObject() == null)
			return;
		
		
		getSelectedObject().showEditor(null);
	}
	
	protected void showMessage(Exception e1) {
		JOptionPane.showMessageDialog(this, e1.getMessage(), "Error",
				JOptionPane.ERROR_MESSAGE);
	}
	
	public LabeledState getInitialState() {
		return initialState;
	}

	/**
	 * Clears the explored flag on every drawable; DrawingToEngineDataAdapter skips LabeledStates
	 * already marked explored, so this is needed before exploring the drawing again.
	 */
	public void resetObjects() {
		Iterator iter = getGraphicsComponents().iterator();
		while (iter.hasNext()) {
			Drawable d = (Drawable)iter.next();
			d.setExplored(false);
		}
	}


	/**
	 * Read the FSMDrawingPane from the specified ObjectInput to facilitate
	 * serialization
	 * 
	 * @param in
	 *            the ObjectInput to read the FSMDrawingPane from
	 * @throws IOException
	 *             an IOException will be thrown if there is an error reading
	 *             the FSMDrawingPane
	 * @throws ClassNotFoundException
	 *             a ClassNotFoundException will be thrown if there is an error
	 *             reading the FSMDrawingPane
	 */
	public void readExternal(ObjectInput in) 
		throws IOException, ClassNotFoundException {
		// Reads in the same order writeExternal writes: superclass data, initial state, then the
		// state tool's number.
		super.readExternal(in);
		initialState = (LabeledState)in.readObject();
		int i = in.readInt();
		drawingStateObject.setStateNumber(i);
	}

	/**
	 * Write the FSMDrawingPane to the specified ObjectOutput to facilitate
	 * serialization
	 * 
	 * @param out
	 *            the ObjectOutput to write the FSMDrawingPane to
	 * @throws IOException
	 *             an IOException will be thrown if there is an error writing
	 *             the FSMDrawingPane
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(initialState);
		out.writeInt(drawingStateObject.getStateNumber());
	}
	

}
