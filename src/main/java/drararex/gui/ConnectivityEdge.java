/*
 * Draws a directed, labelled arrow between two LabeledState objects, either as one straight
 * segment or as two segments bent at a control point the user drags. Every draw recomputes both
 * end points from the states' current bounds, so the arrow follows the states as they move. A left
 * press on a straight edge creates the control point and the second segment, and drags move it. A
 * release close to the straight line removes the bend again. The fields are written and read in
 * one fixed order so that a saved diagram can be reloaded.
 */
package drararex.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JOptionPane;


public class ConnectivityEdge implements Drawable, Externalizable {

  protected LabeledState source, target;
  /**
   * Null means the edge is one straight segment; controlPoint, controlSquare and secondEdge are
   * set together in mousePressed and cleared together in setAsSingleEdge, and writeExternal relies
   * on this when it writes controlSquare whenever controlPoint exists.
   */
  protected Point2D controlPoint;
  protected Rectangle2D controlSquare;
  protected PointToPointEdge edge;
  protected PointToPointEdge secondEdge;
  protected String edgeLabel;
  protected boolean isHighlighted = false;
  protected boolean objectIsSelected;
  private boolean isEditable = true;
  private boolean beingDragged = false;
  private boolean toBeDeleted;
  /**
   * Size of the square handle drawn at the control point, used for its hit area and to offset the
   * label to the right of the bend.
   */
  private Dimension squareDimension = new Dimension(7,7);
  /**
   * Distance in pixels from the straight source-to-target line below which a released control
   * point collapses the edge back to one segment.
   */
  private static final double STRAIGHT_LINE_THRESHOLD = 5.0;

  public ConnectivityEdge() {

  }

  /**
   * Registering with both states adds this edge to each state's associated drawables;
   * objectIsBeingDeleted undoes both registrations.
   */
  public ConnectivityEdge(LabeledState source, LabeledState target) {
    this.source = source;
    this.target = target;
    source.addAssociatedDrawable(this);
    target.addAssociatedDrawable(this);
    edge = new PointToPointEdge();
    edge.setHasArrowHead(true);
  }

  /**
   * Reads values in exactly the order writeExternal writes them; the control point and its square
   * are present in the stream only when the boolean flag is true, otherwise both stay null.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    edge = (PointToPointEdge)in.readObject();
    secondEdge = (PointToPointEdge)in.readObject();
    edgeLabel = (String)in.readObject();
    source = (LabeledState)in.readObject();
    target = (LabeledState)in.readObject();
    isEditable = in.readBoolean();
    boolean hasControlPoint = in.readBoolean();
    if (hasControlPoint) {
      double cpX = in.readDouble();
      double cpY = in.readDouble();
      controlPoint = new Point2D.Double(cpX, cpY);
      double csX = in.readDouble();
      double csY = in.readDouble();
      double csW = in.readDouble();
      double csH = in.readDouble();
      controlSquare = new Rectangle2D.Double(csX, csY, csW, csH);
    }
  }

  /**
   * The control square is written as x, y, width and height after the control point's x and y, and
   * readExternal rebuilds both from these six doubles.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(edge);
    out.writeObject(secondEdge);
    out.writeObject(edgeLabel);
    out.writeObject(source);
    out.writeObject(target);
    out.writeBoolean(isEditable);
    if (controlPoint == null) {
      out.writeBoolean(false);
    } else {
      out.writeBoolean(true);
      out.writeDouble(controlPoint.getX());
      out.writeDouble(controlPoint.getY());
      out.writeDouble(controlSquare.getX());
      out.writeDouble(controlSquare.getY());
      out.writeDouble(controlSquare.getWidth());
      out.writeDouble(controlSquare.getHeight());
    }
  }

  /**
   * The reported bounds are those of the first segment only, so for a bent edge the pane's size
   * and hit calculations see just the part from the source to the control point.
   */
  public double getHeight() {
    return edge.getHeight();
  }

  public double getWidth() {
    return edge.getWidth();
  }

  public double getX() {
    return edge.getX();
  }

  public double getY() {
    return edge.getY();
  }

  public String toString() {
    return new StringBuffer("Edge from: ").append(source.toString())
                                           .append(" to: ")
                                           .append(target.toString())
                                           .append(" message: ")
                                           .append(edgeLabel).toString();
  }

  public void setEdgeLabel(String edgeLabel) {
    // Surrounding whitespace is dropped, so " +r " is stored as "+r"; a null label throws a
    // NullPointerException.
    this.edgeLabel = edgeLabel.trim();
  }

  public void draw(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    // The end points are recomputed on every paint, so moving either state reshapes the arrow
    // without any notification to the edge.
    Point2D startPoint = getSourceToTargetStartPoint();
    Point2D endPoint = getSourceToTargetEndPoint();
    if (controlPoint == null) {
      edge.setEdgePoints(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY());
      edge.draw(g);
    } else {
      // With a bend, the first segment ends at the control point and the second one starts there;
      // only the second carries the arrow head, as set in mousePressed.
      edge.setEdgePoints(startPoint.getX(), startPoint.getY(), controlPoint.getX(), controlPoint.getY());
      secondEdge.setEdgePoints(controlPoint.getX(), controlPoint.getY(), endPoint.getX(), endPoint.getY());
      edge.draw(g);
      secondEdge.draw(g);
      g2d.fill(controlSquare);
    }

    // The hint is set after the segments are drawn, so it applies to the label text, and it stays
    // on the shared Graphics for whatever is drawn next.
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    if (edgeLabel != null) {
      drawEdgeLabel(g2d);
    }
  }

  protected void drawEdgeLabel(Graphics2D g2d) {
    Font font = new Font("Serif", Font.PLAIN, 20);
    g2d.setFont(font);
    FontRenderContext frc = g2d.getFontRenderContext();
    Rectangle2D textBounds = g2d.getFont().getStringBounds(edgeLabel, frc);

    double startX = edge.getX();
    double startY = edge.getY();
    double endX = startX + edge.getWidth();
    double endY = startY + edge.getHeight();
    // The label is centred on the midpoint of the first segment's bounds: for x 0, width 100 and a
    // text 20 wide, stringX is 50 - 10 = 40.
    double stringX = startX + (endX - startX) / 2 - textBounds.getWidth()/2;
    double stringY = startY + (endY - startY) / 2;

    if (controlPoint != null) {
       // On a bent edge, the label sits level with the control point and 7 + 5 = 12 pixels to its
       // right.
       stringX = controlPoint.getX() + squareDimension.getWidth() + 5;
       stringY = controlPoint.getY();
    }
    Paint labelPaint = (isHighlighted)? Color.RED: Color.BLACK;
    g2d.setPaint(labelPaint);
    g2d.drawString(edgeLabel, (float) stringX, (float) stringY);
  }

  // Picks the side of the source state that faces the target state.
  private Point2D getSourceToTargetStartPoint() {
    Point2D answer = new Point2D.Double();
    double startX, startY;
    // The source's vertical centre is compared with the target's top: a source at y 100 with
    // height 50 has centre 125, so a target at y 200 gives a start at the bottom centre (source y
    // 150), and the end point method then picks the target's top centre.
    if (source.getY() + source.getHeight()/2 < target.getY()) {
      startX = source.getX() + source.getWidth()/2;
      startY = source.getY() + source.getHeight();
    }
    else if (source.getY() - source.getHeight()/2 > target.getY()) {
      startX = source.getX() + source.getWidth()/2;
      startY = source.getY();
    }
    else {
      // When the states overlap vertically, the arrow leaves from the right or left middle,
      // depending on which state has the smaller x.
      boolean onLeft = (source.getX() < target.getX());
      if (onLeft) {
        startX = source.getX() + source.getWidth();
        startY = source.getY() + source.getHeight()/2;
      }
      else {
        startX = source.getX();
        startY = source.getY() + source.getHeight()/2;
      }
    }
    answer.setLocation(startX,startY);
    return answer;
  }

  /**
   * Uses the same three-way test as the start point, so the two end points always come from
   * matching sides: bottom-to-top, top-to-bottom, or right-to-left and left-to-right.
   */
  private Point2D getSourceToTargetEndPoint() {
    Point2D answer = new Point2D.Double();
    double endX, endY;
    if (source.getY() + source.getHeight()/2 < target.getY()) {
      endX = target.getX() + target.getWidth()/2;
      endY = target.getY();
    }
    else if (source.getY() - source.getHeight()/2 > target.getY()) {
      endX = target.getX() + target.getWidth()/2;
      endY = target.getY() + target.getHeight();
    }
    else {
      boolean onLeft = (source.getX() < target.getX());
      if (onLeft) {
        endX = target.getX();
        endY = target.getY() + target.getHeight()/2;
      }
      else {
        endX = target.getX() + target.getWidth();
        endY = target.getY() + target.getHeight()/2;
      }
    }
    answer.setLocation(endX,endY);
    return answer;
  }


  public void mouseDragged(MouseEvent me) {
    if (beingDragged) {
      // The point object is moved in place and the handle is re-centred on the cursor; both happen
      // only while a press on this edge has started a drag.
      controlPoint.setLocation(me.getX(), me.getY());
      Point2D centeredPoint = centerOnPoint(me.getX(), me.getY(), squareDimension);
      controlSquare.setFrame(centeredPoint, squareDimension);
    }
  }

  public boolean isMouseOn(MouseEvent me) {
    if (edge == null) {
      return false;
    }
    if (me == null) {
      return false;
    }
    // A hit on either segment counts as a hit on the whole edge.
    boolean rc = edge.isMouseOn(me);
    if (secondEdge != null) {
      rc = rc || secondEdge.isMouseOn(me);
    }
    return rc;
  }

  public void setHighlight(boolean doHighlight) {
    isHighlighted = doHighlight;
    edge.setHighlight(doHighlight);
    if (secondEdge != null) {
      secondEdge.setHighlight(doHighlight);
    }
  }

  public void mousePressed(MouseEvent me) {
    // Only the left button creates or grabs the control point.
    if (me.getButton() != MouseEvent.BUTTON1) {
      return;
    }
    if (controlPoint == null) {
      // The first left press on a straight edge puts the control point on the line near the press
      // and starts a drag at once.
      controlPoint = edge.getPointOnLineCloseTo(me.getX(), me.getY());
      controlSquare = new Rectangle2D.Double(0.0, 0.0, 0.0, 0.0);
      // setFrame places the handle's corner, not its centre, at the point; the next drag or
      // release re-centres it.
      controlSquare.setFrame(controlPoint, squareDimension);
      beingDragged = true;
      secondEdge = new PointToPointEdge();
      secondEdge.setHasArrowHead(true);
      // The new segment takes over the current highlight, selection and editable state, and the
      // arrow head moves from the first segment to it.
      secondEdge.setHighlight(isHighlighted);
      secondEdge.setSelected(objectIsSelected, me);
      secondEdge.setEditable(isEditable);
      edge.setHasArrowHead(false);
    } else if (inControlPointBoundingRectangle(me.getX(), me.getY())) {
      beingDragged = true;
    } else {
      beingDragged = false;
    }
  }

  public void mouseReleased(MouseEvent me) {
    if (!beingDragged) {
      return;
    }
    beingDragged = false;
    // The handle is centred on the release position, but controlPoint keeps the last dragged
    // position.
    Point2D centeredPoint = centerOnPoint(me.getX(), me.getY(), squareDimension);
    controlSquare.setFrame(centeredPoint, squareDimension);
    Point2D startPoint = getSourceToTargetStartPoint();
    Point2D endPoint = getSourceToTargetEndPoint();
    Line2D tempEdge = new Line2D.Double(startPoint, endPoint);
    // ptLineDist measures the distance to the infinite line through the two end points: a control
    // point 3 pixels off that line is under 5.0, so the edge becomes straight again.
    if (tempEdge.ptLineDist(controlPoint) < STRAIGHT_LINE_THRESHOLD) {
      setAsSingleEdge();
    }
  }

  public void setSelected(boolean isSelected, MouseEvent me) {
    // The selection flag is kept so that a second segment created later can start with the same
    // selection.
    this.objectIsSelected = isSelected;
    edge.setSelected(isSelected, me);
    if (secondEdge != null) {
      secondEdge.setSelected(isSelected, me);
    }
  }

  public void setEditable(boolean isEditable) {
    this.isEditable = isEditable;
    edge.setEditable(isEditable);
  }

  public void showEditor(MouseEvent me) {
    // Editing only opens the label prompt while the edge is editable.
    if (isEditable) {
      promptForEdgeLabel();
    }
  }

  public void objectIsBeingDeleted() {
    // Detaches from both states so they stop listing this edge, and sets the flag that toBeDeleted
    // reports.
    toBeDeleted = true;
    source.removeAssociatedDrawable(this);
    target.removeAssociatedDrawable(this);
  }

  public boolean toBeDeleted() {
    return toBeDeleted;
  }


  protected int getLineLength(Point one, Point two) {
    int dxdx = (two.x - one.x) *  (two.x - one.x);
    int dydy = (two.y - one.y) * (two.y - one.y);
    return (int) Math.sqrt(dxdx + dydy);
  }

  protected void promptForEdgeLabel() {
    boolean validLabel = false;
    // The dialog reopens until the input starts with "+" or "-"; an empty string is rejected, and
    // Cancel returns null and leaves the label unchanged.
    while (!validLabel) {
      // The current label is offered as the dialog's initial text.
      String temp = JOptionPane.showInputDialog(null, "Enter message (e.g. +r, -x)", edgeLabel);
      if (temp == null) {
        return;
      }
      if (!temp.startsWith("+") && !temp.startsWith("-")) {
        JOptionPane.showMessageDialog(null, "Error, a message must begin with + for a receive, - for a send.", "Invalid Input", JOptionPane.ERROR_MESSAGE);
        continue;
      }
      setEdgeLabel(temp);
      validLabel = true;
    }
  }

  protected boolean inControlPointBoundingRectangle(double x, double y) {
    return controlSquare.contains(x, y);
  }

  protected Point2D centerOnPoint(double px, double py, Dimension2D d) {
    // Gives the top-left corner that centres a box of size d on the point: px 10 with the 7x7
    // square gives x 6.5.
    double x = (px - d.getWidth() / 2);
    double y = (py - d.getHeight() / 2);
    return new Point2D.Double(x, y);
  }

  protected void setAsSingleEdge() {
	controlPoint = null;
	controlSquare = null;
	secondEdge = null;
	// The single remaining segment gets the arrow head back, which mousePressed removed when the
	// bend was created.
	edge.setHasArrowHead(true);
  }

  public LabeledState getTarget() {
	return target;
  }

  public void setExplored(boolean explored) {

  }

  public String getEdgeLabel() {
	return edgeLabel;
  }
}
