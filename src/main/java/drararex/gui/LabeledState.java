/*
 * A rectangle that stands for one drawn FSM state, with a text label, a selection and highlight
 * look, and a list of linked drawables that are told when it is deleted. Mouse press, drag and
 * release move it, keeping its origin at non-negative coordinates, and drawing widens it to fit
 * its label. It serializes itself by hand: label, editable and explored flags, bounds and linked
 * drawables, with colours reset to defaults on read.
 */
package drararex.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * State with a label
 * 
 */
public class LabeledState extends Rectangle2D.Double implements Drawable,
		Externalizable {
	public static final int DEFAULT_HEIGHT = 75;

	public static final int DEFAULT_WIDTH = 150;

	// Private Attributes
	private boolean beingDragged = false;

	/**
	 * The dashed outline used while dragging is never written. The field initializer rebuilds it
	 * when the public no-arg constructor runs during Externalizable reading.
	 */
	private transient Stroke beingDraggedStroke = new BasicStroke(1.0f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {
					5.0f, 5.0f }, 0.0f);

	private double deltaX;

	private double deltaY;

	private Paint highlightPaint;

	private boolean isEditable = true;

	private boolean isHighlighted = false;

	private Paint normalPaint;

	// Attributes for Drawable
	protected boolean objectIsSelected;

	protected String stateLabel;

	/**
	 * getAssociatedDrawable returns this list itself rather than a copy, and it is written out
	 * with the state.
	 */
	private ArrayList associatedDrawables = new ArrayList();

	private boolean toBeDeleted;

	private boolean isExplored = false;

	/**
	 * Externalizable needs this public no-arg constructor to create the object before readExternal
	 * fills it.
	 */
	public LabeledState() {
		this("");
	}

	public LabeledState(String label) {
		setStateLabel(label);
		setStateColors();
	}

	public void addAssociatedDrawable(Drawable drawable) {
		associatedDrawables.add(drawable);
	}
	
	public void removeAssociatedDrawable(Drawable drawable) {
		associatedDrawables.remove(drawable);
	}
	
	public ArrayList getAssociatedDrawable() {
		return associatedDrawables;
	}

	/**
	 * The loop walks a copy, so a callback that changes associatedDrawables, for example through
	 * removeAssociatedDrawable, does not shift the indices being walked.
	 */
	public void objectIsBeingDeleted() {
		toBeDeleted = true;
		// Call objectIsBeingDeleted for all of our associated Drawables
		ArrayList cloneOfAssociatedDrawables = (ArrayList) associatedDrawables
				.clone();
		for (int i = 0; i < cloneOfAssociatedDrawables.size(); i++) {
			Drawable d = (Drawable) cloneOfAssociatedDrawables.get(i);
			d.objectIsBeingDeleted();
		}
	}

	/**
	 * Reads fields in exactly the order writeExternal writes them, so the two must change
	 * together. Paints are not stored, so setStateColors resets them to blue and black, dropping
	 * any colour set with setNormalPaint.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		stateLabel = (String) in.readObject();
		isEditable = in.readBoolean();
		isExplored = in.readBoolean();
		double x = in.readDouble();
		double y = in.readDouble();
		double w = in.readDouble();
		double h = in.readDouble();
		associatedDrawables = (ArrayList) in.readObject();
		setRect(x, y, w, h);
		setStateColors();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(stateLabel);
		out.writeBoolean(isEditable);
		out.writeBoolean(isExplored);
		out.writeDouble(getX());
		out.writeDouble(getY());
		out.writeDouble(getWidth());
		out.writeDouble(getHeight());
		out.writeObject(associatedDrawables);
	}

	public boolean toBeDeleted() {
		return toBeDeleted;
	}

	public void draw(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		drawInternal(g2d);
	}

	public boolean getIsHighlighted() {
		return isHighlighted;
	}

	public String getStateLabel() {
		return stateLabel;
	}

	public boolean isMouseOn(MouseEvent me) {
		return contains(me.getX(), me.getY());
	}

	/**
	 * Stores the grab offset inside the rectangle. For example, a state at x=100 pressed at x=130
	 * gives deltaX 30, and dragging to x=200 then puts the state at x=170.
	 */
	public void mousePressed(MouseEvent me) {
		// Save point where dragging started
		deltaX = Math.abs(getX() - me.getX());
		deltaY = Math.abs(getY() - me.getY());
		beingDragged = true;
	}

	public void mouseReleased(MouseEvent me) {
		deltaX = 0;
		deltaY = 0;
		beingDragged = false;
	}

	public void mouseDragged(MouseEvent me) {
		double newX = me.getX() - deltaX;
		double newY = me.getY() - deltaY;
		// Clamping keeps the state from moving past the top or left edge, to negative coordinates.
		if (newX < 0.0) {
			newX = 0.0;
		}
		if (newY < 0.0) {
			newY = 0.0;
		}
		setFrame(newX, newY, getWidth(), getHeight());
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public void setHighlight(boolean doHighlight) {
		isHighlighted = doHighlight;
	}

	public void setNormalPaint(Color paint) {
		normalPaint = paint;
	}

	public void setSelected(boolean isSelected, MouseEvent me) {
		objectIsSelected = isSelected;
	}

	public void setStateLabel(String label) {
		stateLabel = label;
	}

	public void showEditor(MouseEvent me) {
		if (isEditable) {
			promptForStateLabel();
		}
	}

	/**
	 * Draws eight 6x6 orange squares centred on the corners and edge midpoints. For example, with
	 * x=10 and w=150 the top-middle square starts at x=82.
	 */
	protected void drawHighlightSquares(Graphics2D g2d) {
		double x = getX();
		double y = getY();
		double w = getWidth();
		double h = getHeight();
		g2d.setPaint(Color.ORANGE);
		g2d.fill(new Rectangle2D.Double(x - 3, y - 3, 6, 6)); // upper left
		g2d.fill(new Rectangle2D.Double(x + w / 2 - 3, y - 3, 6, 6)); // upper
		// middle
		g2d.fill(new Rectangle2D.Double(x + w - 3, y - 3, 6, 6)); // upper
		// right
		g2d.fill(new Rectangle2D.Double(x - 3, y + h / 2 - 3, 6, 6)); // middle
		// left
		g2d.fill(new Rectangle2D.Double(x + w - 3, y + h / 2 - 3, 6, 6)); // middle
		// right
		g2d.fill(new Rectangle2D.Double(x - 3, y + h - 3, 6, 6)); // lower left
		g2d.fill(new Rectangle2D.Double(x + w / 2 - 3, y + h - 3, 6, 6)); // lower
		// middle
		g2d.fill(new Rectangle2D.Double(x + w - 3, y + h - 3, 6, 6)); // lower
		// right
	}

	protected void drawInternal(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		Font font = new Font("Serif", Font.PLAIN, 20);
		g2d.setFont(font);
		FontRenderContext frc = g2d.getFontRenderContext();
		Rectangle2D textBounds = g2d.getFont().getStringBounds(stateLabel, frc);
		// The state only grows to fit the label and never shrinks. With the default width of 150,
		// a 145-wide label exceeds 130, so the width becomes 155.
		if (textBounds.getWidth() > (getWidth() - 20)) {
			setFrame(getX(), getY(), textBounds.getWidth() + 10, getHeight());
		}
		g2d.setPaint(getPaintColor());
		if (beingDragged) {
			Graphics2D dashedGraphics = (Graphics2D) g2d.create();
			dashedGraphics.setStroke(beingDraggedStroke);
			dashedGraphics.draw(this);
			dashedGraphics.dispose();
		} else {
			g2d.draw(this);
		}
		// If we are selected, draw the highlight boxes
		if (objectIsSelected) {
			drawHighlightSquares(g2d);
		}
		// The label is centred horizontally, and the vertical midpoint serves as its baseline, so
		// the text sits just above the centre line.
		double stringX = getX() + (getWidth() / 2.0) - (textBounds.getWidth())
				/ 2.0;
		double stringY = getY() + (getHeight() / 2.0);
		g2d.setPaint(getPaintColor());
		g2d.drawString(stateLabel, (float) stringX, (float) stringY);
	}

	protected Paint getPaintColor() {
		if (isHighlighted) {
			return highlightPaint;
		}
		return normalPaint;
	}

	protected void setStateColors() {
		highlightPaint = Color.BLUE;
		setNormalPaint(Color.BLACK);
	}

	/**
	 * Bring up dialog to edit the name
	 */
	private void promptForStateLabel() {
		// The dialog returns null on cancel, which keeps the old label; otherwise the entered text
		// is trimmed.
		String temp = JOptionPane.showInputDialog(null,
				"Enter new label for state", stateLabel);
		if (temp != null) {
			stateLabel = temp.trim();
		}
	}

	public void setExplored(boolean b) {
		isExplored  = b;
	}

	public boolean isExplored() { 
		return isExplored;
	}
	
	public String toString() {
		return stateLabel;
	}

}
