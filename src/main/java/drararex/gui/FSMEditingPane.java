package drararex.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

/** This class is the GUI for drawing the FSM specification */
public class FSMEditingPane extends JPanel {
	
	/** the actual drawing pane (2D Drawing Canvas)*/
	protected FSMDrawingPane drawingPane;

	/** the scroll pane supporting the drawing pane */
	protected JScrollPane scroll = null;
	
	/** Constructor of the FSMEditingPane */
	public FSMEditingPane() {
		// This creates drawingPane and scroll. Every other method assumes both are non-null, so it
		// must run in the constructor.
		configureDisplay(); // build the GUI
	}
	
	/** get a reference to the initial state of the drawing */
	public LabeledState getInitialState() { return drawingPane.getInitialState(); }
	
	/** read a drawing of the FSM from a serialized object */
	public void readDrawingPane(File file) throws Exception {
		// drawingPane is replaced only after readObject and the cast succeed. On any failure the
		// current drawing and viewport stay as they were.
		try (FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			drawingPane = (FSMDrawingPane) ois.readObject();
		}
		// The new pane must be put into the viewport, or the scroll pane keeps showing the old
		// pane while the buttons act on the new one.
		scroll.setViewportView(drawingPane);
	}

	/** reset the objects of the drawing pane */
	public void resetObjects() { drawingPane.resetObjects(); }
	
	/** write a drawing of the FSM to a serialized object */
	public void saveDrawingPane(File file) throws Exception {
		try (FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			// This writes the whole drawing pane and every object it references. All of them must
			// be serializable, or writeObject throws NotSerializableException.
			oos.writeObject(drawingPane);
		}
	}

	/** Layout the GUI object */
	protected void configureDisplay() {
		setLayout(new BorderLayout());
		// top button group panel and bottom drawing panes
		JPanel buttonPanel = createButtonPanel();
		JPanel tempPanel = new JPanel();
		tempPanel.setLayout(new BorderLayout());
		// WEST keeps the buttons at their natural width instead of stretching them across the bar.
		tempPanel.add(buttonPanel, BorderLayout.WEST);
		tempPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		add(tempPanel, BorderLayout.NORTH);
		drawingPane = new FSMDrawingPane();
		scroll = new JScrollPane(drawingPane);
		// This preferred size feeds the preferred size of this pane and of the containers that
		// hold it.
		scroll.setPreferredSize(new Dimension(200,200));
		scroll.setAutoscrolls(true);
		scroll.setBorder(new BevelBorder(BevelBorder.RAISED));
		add(scroll, BorderLayout.CENTER);
	}

	/** reset the drawing pane */
	public void clearDiagram() {
		// Clearing replaces the pane object rather than emptying it, so the viewport has to be
		// pointed at the new one.
		drawingPane = new FSMDrawingPane();
		scroll.setViewportView(drawingPane);
	}
	
	/** prompt user and read drawing */
	protected void promptAndReadDrawing() {
		try {
			JFileChooser fc = new JFileChooser();
			// Cancel and dialog errors skip the read, leaving the drawing unchanged.
			int retval = fc.showOpenDialog(this);
			if(retval==JFileChooser.APPROVE_OPTION) {
				readDrawingPane(fc.getSelectedFile());
			}
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Failed to load drawing", "Error Reading", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** prompt user and save drawing */
	protected void promptAndSaveDrawing() {
		try {
			JFileChooser fc = new JFileChooser();
			int retval = fc.showSaveDialog(this);
			if(retval == JFileChooser.APPROVE_OPTION) {
				saveDrawingPane(fc.getSelectedFile());
			}
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Failed to save drawing", "Error Saving", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
    /** Configure the buttons to control tool application. */
    private JPanel createButtonPanel() {
    	JPanel buttonPanel = new JPanel();
        
        // Declare Buttons
        // create state button
        JButton newStateButton = makeStateButton();
        buttonPanel.add(newStateButton);
        // draw edge button
        JButton drawEdgeButton = makeEdgeButton();
        buttonPanel.add(drawEdgeButton);
        JButton normalOpsButton = makeNormalOpsButton();
        buttonPanel.add(normalOpsButton);
        // save state button
        JButton saveButton = makeSaveButton();
        buttonPanel.add(saveButton);
        // open/restore state
        JButton loadButton = makeLoadButton();
        buttonPanel.add(loadButton);
        // clear button
        JButton clearButton = makeClearButton();
        buttonPanel.add(clearButton);
        
        return buttonPanel;
    }

    /**
     * A found image is scaled to 12x12 inside a 24x24 button, with the text kept as a tooltip. A
     * missing or unreadable image gives a plain text button instead.
     */
    private JButton makeButton(String imagePath, String defaultText) {
		ImageIcon icon = getImageIcon(imagePath);
		JButton button = null;
		if (icon==null) {
			button = new JButton(defaultText);
		} else {
			Image img = icon.getImage();
			icon.setImage(img.getScaledInstance(12, 12, Image.SCALE_SMOOTH));
			button = new JButton(icon);
			button.setPreferredSize(new Dimension(24, 24));
			button.setToolTipText(defaultText);
		}
		// The focus stays in the drawing pane, whose DELETE and ESCAPE keys need it
		button.setFocusable(false);
		return button;
    }

	private JButton makeClearButton() {
		JButton clearButton = makeButton("images/new.gif", "Clear");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearDiagram();
            }
        } );
		return clearButton;
	}
	
	private JButton makeLoadButton() {
		JButton loadButton = makeButton("images/open.gif", "Load");
        loadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                promptAndReadDrawing();
            }
        } );
		return loadButton;
	}

	private JButton makeSaveButton() {
		JButton saveButton = makeButton("images/save.gif", "Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                promptAndSaveDrawing();
            }
        } );
		return saveButton;
	}

	private JButton makeNormalOpsButton() {
		JButton normalOpsButton = makeButton("images/Select.gif", "Select");
        normalOpsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // drawingPane is read at click time, so after a load or clear this acts on the
                // current pane.
                drawingPane.drawingNormalOpsSelected();
            }
        } );
		return normalOpsButton;
	}

	private JButton makeEdgeButton() {
		JButton drawEdgeButton = makeButton("images/BlueArrow.gif", "Connect");
        drawEdgeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                drawingPane.drawingEdgeToolSelected();
            }
        } );
		return drawEdgeButton;
	}

	private JButton makeStateButton() {
		JButton newStateButton = makeButton("images/State.gif", "State");
        newStateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                drawingPane.drawingStateToolSelected();
            }
        } );
		return newStateButton;
	}


	/**
     * Find an image file and return an ImageIcon.
     * @param   path    the location of the file
     * @return  the file as an ImageIcon
     */
    private ImageIcon getImageIcon(String path) {
    	final int MAX_IMAGE_SIZE = 2400;
        // Get file from resource
        InputStream resourceStream = this.getClass().getResourceAsStream(path);
        BufferedInputStream imgStream = resourceStream == null ? null
        		: new BufferedInputStream(resourceStream);
        if (imgStream != null) {
            // The icon is built from whatever one read puts into this 2400-byte buffer.
            byte buff[] = new byte[MAX_IMAGE_SIZE];
            int nch;
            try {
                nch = imgStream.read(buff);
                imgStream.close();
            } catch (IOException ioe) {
                System.err.println("Couldn't read stream from file: " + path);
                ioe.printStackTrace();
                return null;
            }
            // read returns -1 for an empty resource. Returning null sends makeButton to the text
            // fallback.
            if (nch <= 0) {
                System.err.println("Empty file: " + path);
                return null;
            }
            // read the array into a bitmapped image
            return new ImageIcon(Toolkit.getDefaultToolkit().createImage(buff));
        }
        System.err.println("Couldn't find file: " + path);
        return null;
    }


}
