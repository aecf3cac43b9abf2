/*
 * Defines what the drawing pane needs from every object on it: painting, mouse events forwarded
 * during a drag, hit testing, highlight and selection, an editor, deletion, and bounds for sizing.
 * Being Serializable lets the pane write out its object list.
 */
package drararex.gui;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.Serializable;


public interface Drawable extends Serializable {

  public void draw(Graphics g);

  public void mouseDragged(MouseEvent me);

  public boolean isMouseOn(MouseEvent me);

  public void setHighlight(boolean isSelected);

  public void mousePressed(MouseEvent me);

  public void mouseReleased(MouseEvent me);

  public void setSelected(boolean isSelected, MouseEvent me);

  public void setEditable(boolean isEditable);

  public void showEditor(MouseEvent me);

  public void objectIsBeingDeleted();

  public boolean toBeDeleted();

  public double getX();

  public double getY();

  public double getWidth();

  public double getHeight();
  
  public void setExplored(boolean explored);

}
