package drararex.gui;

import java.awt.BorderLayout;

import javax.swing.JApplet;

/** This is the guts of the DraraRexApplet
 * @see DraraRexMainFrame
 */
public class DraraRexApplet extends JApplet {

	public void init() {
		getContentPane().add(new DraraRexMainPane(), BorderLayout.CENTER);
	}
}
