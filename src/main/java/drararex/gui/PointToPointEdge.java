/*
 * Draws a straight line between two points on a Swing canvas, with an optional filled arrow head
 * at the end point and orange squares on both ends when selected. The four coordinate fields hold
 * the geometry, and draw() turns them into the transient Line2D that hit testing, bounds, slope
 * and projection read. Those queries therefore need a prior draw() or readExternal(), and they
 * reflect the points as of that call. Only the coordinates and two flags are externalized.
 */
package drararex.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PointToPointEdge implements Drawable, Externalizable {

	/**
	 * Distance in pixels within which the pointer counts as on the edge.
	 */
	public static final double MOUSE_OVER_THRESHOLD = 7.0;
	
	/**
	 * Null on a fresh instance and rebuilt in draw() and readExternal(); isMouseOn() checks for
	 * null, but the other geometry queries need it set first.
	 */
	protected transient Line2D edge;
	
	protected double endX;
	protected double endY;
	
	protected boolean hasArrowHead;
	protected Paint highlightPaint;
	protected boolean isHighlighted;
	protected Paint normalPaint;
	protected boolean objectIsSelected;
	protected double startX;
	protected double startY;
	
	private boolean isEditable;
	
	private boolean toBeDeleted;
	
	/**
	 * Externalizable deserialization calls this public no-argument constructor, so a restored edge
	 * gets these paint defaults.
	 */
	public PointToPointEdge() {
		hasArrowHead = false;
		highlightPaint = Color.RED;
		isHighlighted = false;
		normalPaint = Color.BLACK;
		isEditable = true;
	}
	
	public PointToPointEdge(double startX, double startY, double endX, double endY) {
		this();
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}
	
	public void draw(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		if(isHighlighted) {
			g2d.setPaint(highlightPaint);
		}
		else {
			g2d.setPaint(normalPaint);
		}
		
		// Rebuilt on every paint, so points changed through setEdgePoints() reach hit testing only
		// after the next draw.
		edge = new Line2D.Double(startX, startY, endX, endY);
		g2d.draw(edge);
		if(hasArrowHead) {
			drawArrowHead(g2d);
		}
		if(objectIsSelected) {
			drawHighlightSquares(g2d);
		}
	}
	
	public double getX() {
		return edge.getBounds2D().getX();
	}
	
	public double getY() {
		return edge.getBounds2D().getY();
	}
	
	public double getHeight() {
		return edge.getBounds2D().getHeight();
	}
	
	public double getWidth() {
		return edge.getBounds2D().getWidth();
	}
	
	/**
	 * Moves vertically onto the infinite line, not to the nearest point. For (0,0)-(4,2) the slope
	 * is 0.5 and the intercept 0, so (2,5) maps to (2,1). A vertical edge keeps y and uses the
	 * edge's x instead.
	 */
	public Point2D getPointOnLineCloseTo(double x, double y) {
		Point2D answer = null;
		if(slope() == 0) {
			answer = new Point2D.Double(x, edge.getY1());
		}
		else if(slope() == Double.NEGATIVE_INFINITY || slope() == Double.POSITIVE_INFINITY) {
			answer = new Point2D.Double(edge.getX1(), y);
		}
		else {
			answer = new Point2D.Double(x, ((slope() * x) + yIntersect()));
		}
		return answer;
	}
	
	public boolean isMouseOn(MouseEvent me) {
		if(edge == null) {
			return false;
		}
		if(me == null) {
			return false;
		}
		
		// ptSegDist measures to the segment itself, so points past either end do not count.
		double dist = edge.ptSegDist(me.getX(), me.getY());
		
		// The distance must be strictly under 7 pixels to count as a hit.
		if(Math.abs(dist) < MOUSE_OVER_THRESHOLD) {
			return true;
		}
		
		return false;
	}
	
	public void mouseDragged(MouseEvent me) {
		//does nothing
	}
	
	public void mousePressed(MouseEvent me) {
		//does nothing
	}
	
	public void mouseReleased(MouseEvent me) {
	}
	
	public void objectIsBeingDeleted() {
		toBeDeleted = true;
	}
	
	public boolean toBeDeleted() {
		return toBeDeleted;
	}
	
	/** (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Must read in writeExternal() order: four doubles, then isEditable, then hasArrowHead.
		startX = in.readDouble();
		startY = in.readDouble();
		endX = in.readDouble();
		endY = in.readDouble();
		isEditable = in.readBoolean();
		hasArrowHead = in.readBoolean();
		
		// Built here so hit testing and bounds work on a restored edge before its first draw.
		edge = new Line2D.Double(startX, startY, endX, endY);
	}
	
	/** (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeDouble(startX);
		out.writeDouble(startY);
		out.writeDouble(endX);
		out.writeDouble(endY);
		out.writeBoolean(isEditable);
		out.writeBoolean(hasArrowHead);
	}
	
	/**
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 */
	public void setEdgePoints(double startX, double startY, double endX, double endY) {
		// Only the fields change; edge keeps the old line until draw() runs.
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}
	
	/**
	 * @param isEditable
	 */
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	/**
	 * Does nothing for edges.
	 * @param explored ignored
	 */
	public void setExplored(boolean explored) {
		
	}
	
	/**
	 * @param hasArrowHead
	 */
	public void setHasArrowHead(boolean hasArrowHead) {
		this.hasArrowHead = hasArrowHead;
	}
	
	public void setHighlight(boolean doHighlight) {
		isHighlighted = doHighlight;
	}
	
	public void setSelected(boolean isSelected, MouseEvent me) {
		objectIsSelected = isSelected;

	}
	
	public void showEditor(MouseEvent me) {
		//does absolutely nothing
	}
	
	public double slope() {
		// A vertical edge divides by zero and gives positive or negative infinity; a zero-length
		// edge gives NaN, which falls to the last branch of getPointOnLineCloseTo().
		return (edge.getY1() - edge.getY2()) / (edge.getX1() - edge.getX2());
	}
	
	public double yIntersect() {
		// Solves y = slope·x + b at the first point; for example, (2,3) with slope 0.5 gives 2.
		return edge.getY1() - (slope() * edge.getX1());
	}
	
	
	
	protected double dist(double dx, double dy) {
		return Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Draws an arrow head at the end of this PointToPointEdge to indicate
	 * directionality.
	 *
	 * @param g
	 *            - the 2D graphics environment in which to draw the edge
	 */
	protected void drawArrowHead(Graphics2D g) {
		int arrow_height = 20;
		int arrow_width = 5;

		double xFrom = startX;
		double xTo = endX;
		double yFrom = startY;
		double yTo = endY;

		double dx = xTo - xFrom;
		double dy = yTo - yFrom;
		double cos;
		double sin;
		double x, y;
		double y1, x1, y2, x2;
		double denom = dist(dx, dy);

		// A zero-length edge has no direction, so no arrow is drawn, which also avoids dividing by
		// zero below.
		if (denom == 0.0) {
			return;
		}

		// Per unit of edge length, cos steps back half of arrow_height (10 px) and sin steps 5 px
		// sideways. For (0,0)-(100,0) the base centre is (90,0) and the corners are (90,5) and
		// (90,-5).
		cos = (double) arrow_height / 2 / denom;
		sin = (double) arrow_width / denom;

		x = xTo - cos * dx; // starting point of arrow head
		y = yTo - cos * dy;

		x1 = x - sin * dy;
		y1 = y + sin * dx;
		x2 = x + sin * dy;
		y2 = y - sin * dx;

		Polygon triangle = new Polygon();
		triangle.addPoint((int) xTo, (int) yTo);
		triangle.addPoint((int) x1, (int) y1);
		triangle.addPoint((int) x2, (int) y2);
		Paint arrowColor = isHighlighted ? highlightPaint : normalPaint;
		g.setPaint(arrowColor);
		g.fillPolygon(triangle);
		g.setPaint(arrowColor);
		g.drawPolygon(triangle);
	}

	/**
	 * Draws small orange squares at the end-points of the edge to indicate that
	 * it is selected
	 *
	 * @param g2d
	 *            the 2D graphics environment in which to draw the squares
	 */
	protected void drawHighlightSquares(Graphics2D g2d) {
		// Leaves the Graphics paint orange afterwards; each 6-pixel square is centred on an
		// endpoint.
		g2d.setPaint(Color.ORANGE);
		g2d.fill(new Rectangle2D.Double(startX - 3, startY - 3, 6, 6));
		g2d.fill(new Rectangle2D.Double(endX - 3, endY - 3, 6, 6));
	}
}
