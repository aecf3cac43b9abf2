/*
 * Holds an ordered list of Drawable objects, paints them in list order, and sends Swing mouse
 * events to them. A mouse move highlights whatever is under the cursor. A press selects the first
 * object in the list under the cursor and records it as the drag target. While dragging is
 * enabled, the press, drag and release are forwarded to that object. After each release the
 * preferred size is fitted to the objects so that a scroll pane can follow them. The area, display
 * size and object list are serialized in one fixed order.
 */
package drararex.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputListener;


 public class DrawingPane extends JPanel implements
     MouseInputListener, Externalizable {

   protected double displayHeight;
   protected double displayWidth;
   protected Drawable draggingObject;
   /**
    * Starts true; the drawing modes set it false on entry so that objects get no press, drag or
    * release events while a state or edge is being placed.
    */
   protected boolean isDragging = true;
   protected Drawable selectedObject;
   /**
    * List order decides both paint order (later entries paint over earlier ones) and hit-test
    * priority (earlier entries win).
    */
   private ArrayList graphicsComponents = new ArrayList();
   protected Dimension area = new Dimension(0, 0);


   public DrawingPane() {
     addMouseListener(this);
     addMouseMotionListener(this);
     setBackground(Color.WHITE);
   }

   public DrawingPane(double width, double height) {
     this();
     this.displayWidth = width;
     this.displayHeight = height;
     // The double sizes are truncated to ints: 300.7 becomes a preferred width of 300.
     this.setPreferredSize(new Dimension((int)displayWidth, (int)displayHeight));
   }

  public void addDrawingObject(Drawable obj) {
    graphicsComponents.add(obj);
  }


   public ArrayList getGraphicsComponents() {
     return graphicsComponents;
   }


   public Drawable getSelectedObject() {
     return selectedObject;
   }




   public void mouseClicked(MouseEvent e) {
     // Selection is updated for every button before the button is examined.
     setSelectedObject(e);
     switch (e.getButton()) {
       case MouseEvent.BUTTON1:
         // Only a double or later left click on an object opens its editor.
         if ((selectedObject != null) && (e.getClickCount() >= 2)) {
           selectedObject.showEditor(e);
         }
         break;

       case MouseEvent.BUTTON3: {
           JPopupMenu popup = getPopupMenu(e);
           if (popup != null) {
             popup.show(this, e.getX(), e.getY());
           }
           break;
         }
       default: {
           break;
         }
     }
   }


   /**
    * Returns null here, so a right click shows no menu unless a subclass overrides this method.
    */
   protected javax.swing.JPopupMenu getPopupMenu(MouseEvent e) {
     return null;
   }


   public void mouseDragged(MouseEvent e) {
     if (!isDragging) {
       return;
     }
     if (draggingObject != null) {
       draggingObject.mouseDragged(e);
       repaint();
     }
   }

   public void mouseEntered(MouseEvent e) {}

   public void mouseExited(MouseEvent e) {}

   public void mouseMoved(MouseEvent e) {
     // Every object is updated, so highlights clear as soon as the cursor leaves an object.
     for (int i = 0; i < graphicsComponents.size(); i++) {
       Drawable drawable = (Drawable) graphicsComponents.get(i);
       drawable.setHighlight(drawable.isMouseOn(e));
     }
     repaint();
   }

   public void mousePressed(MouseEvent e) {
     setSelectedObject(e);
     // The object under the press is kept until release, so drags go to it even if the cursor
     // leaves its bounds.
     draggingObject = getObjectMouseIsOn(e);
     setSelectedObject(draggingObject);
     if (draggingObject != null && isDragging) {
       draggingObject.mousePressed(e);
     }
   }


   public void mouseReleased(MouseEvent e) {
     if (draggingObject != null && isDragging) {
       draggingObject.mouseReleased(e);
     }
     // Cleared after every release, so a later drag with no press on an object reaches nothing.
     draggingObject = null;
     try {
       reconfigurePreferredSize();
     } catch (IndexOutOfBoundsException e1) {
     }
     repaint();
   }







   public void paint(Graphics g) {
     Graphics2D graphics2d = (Graphics2D) g;
     // The whole panel is repainted in the background colour before drawing, because objects may
     // have moved since the last paint.
     graphics2d.clearRect(0, 0, getWidth(), getHeight());
     graphics2d.setPaint(getBackground());
     graphics2d.fillRect(0, 0, getWidth(), getHeight());
     drawGraphicComponents(graphics2d);
   }


   public void removeDrawingObject(Drawable obj) {
     graphicsComponents.remove(obj);
     reconfigurePreferredSize();
   }



   public void setCursor(Cursor cursor) {
     super.setCursor(cursor);
   }


   public void setIsDragging(boolean isDragging) {
     this.isDragging = isDragging;
   }


   public void readExternal(ObjectInput in) throws IOException,
       ClassNotFoundException {
     area = (Dimension) in.readObject();
     displayHeight = in.readDouble();
     displayWidth = in.readDouble();
     graphicsComponents = (ArrayList) in.readObject();
     // The area read may already fit the objects, and then reconfigurePreferredSize changes
     // nothing, so the preferred size is set here as well.
     reconfigurePreferredSize();
     setPreferredSize(area);
   }


   public void writeExternal(ObjectOutput out) throws IOException {
     out.writeObject(area);
     out.writeDouble(displayHeight);
     out.writeDouble(displayWidth);
     out.writeObject(graphicsComponents);
   }


   protected void drawGraphicComponents(Graphics2D graphics2d) {
     for (int i = 0; i < graphicsComponents.size(); i++) {
       Drawable drawingObject = (Drawable) graphicsComponents.get(i);
       drawingObject.draw(graphics2d);
     }
   }


   /**
    * Returns the first hit in list order, so where objects overlap, the one added earliest is
    * chosen; null when nothing is hit.
    */
   protected Drawable getObjectMouseIsOn(MouseEvent me) {

   for (int i = 0; i < graphicsComponents.size(); i++) {
     Drawable drawable = (Drawable) graphicsComponents.get(i);
     if (drawable.isMouseOn(me)) {
           return drawable;
         }
     }
     return null;
   }


  protected void setSelectedObject(MouseEvent e) {

    // The old selection is cleared before the new hit test, so a click on empty space leaves
    // nothing selected.
    if (selectedObject != null) {
      selectedObject.setSelected(false, e);
    }

    setSelectedObject(getObjectMouseIsOn(e));
    if (selectedObject != null) {
        selectedObject.setSelected(true, e);
    }
  }

  private void setSelectedObject(Drawable selectedObject) {
     this.selectedObject = selectedObject;
  }

  protected void configureDisplay() {
  }


  protected void reconfigurePreferredSize() {


    // Margin kept beyond the right-most and bottom-most object edges when the area grows.
    final int BORDER_SIZE = 25;

    boolean changed = false;

    Drawable rightMost = getRightMostObject();
    Drawable bottomMost = getBottomMostObject();



    if (rightMost != null) {
      double rightMostX = rightMost.getX() + rightMost.getWidth();
      // With an area width of 300, an object edge at 400 exceeds 275 and the width becomes 425. An
      // edge at 200 is under 275 and the width shrinks to 200 with no margin. An edge at exactly
      // 275 changes nothing.
      if (rightMostX > area.width - BORDER_SIZE) {
        area.width = (int) (rightMostX + BORDER_SIZE);
        changed = true;
      } else if (rightMostX < area.width - BORDER_SIZE) {
        area.width = (int) (rightMostX);
        changed = true;
      }
    }
    if (bottomMost != null) {
      double bottomMostY = bottomMost.getY() + bottomMost.getHeight();
      if (bottomMostY > area.height - BORDER_SIZE) {
        area.height = (int) (bottomMostY + BORDER_SIZE);
        changed = true;
      } else if (bottomMostY < area.height - BORDER_SIZE) {
        area.height = (int) (bottomMostY);
        changed = true;
      }
    }


    // revalidate runs only when a dimension changed, so unchanged layouts trigger no relayout.
    if (changed) {
      setPreferredSize(area);
      revalidate();
    }

  }


  private Drawable getBottomMostObject() {
    // An empty list gives null, and the caller then leaves that dimension alone.
    if (graphicsComponents.size() == 0)  {
      return null;
    }

    Drawable bottomMost =
        (Drawable) (graphicsComponents.get(0));
    for (int i = 0; i < graphicsComponents.size(); i++) {
      Drawable drawable =
          (Drawable) (graphicsComponents.get(i));
      // The strict comparison keeps the earliest object when two share the same bottom edge.
      if (((drawable.getY() + drawable.getHeight())) >
         ((bottomMost.getY() + bottomMost.getHeight() ))) {
        bottomMost = drawable;
      }
    }
    return bottomMost;
  }


  private Drawable getRightMostObject() {
    if (graphicsComponents.size() == 0)  {
      return null;
    }

    Drawable rightMost =
        (Drawable) (graphicsComponents.get(0));
    for (int i = 0; i < graphicsComponents.size(); i++) {
      Drawable drawable =
          (Drawable) (graphicsComponents.get(i));
      if (((drawable.getX() + drawable.getWidth())) >
         ((rightMost.getX() + rightMost.getWidth() ))) {
        rightMost = drawable;
      }
    }
    return rightMost;
  }

}
