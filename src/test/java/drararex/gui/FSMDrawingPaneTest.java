/*
 * Tests the drawing pane of one editing pane by replaying mouse gestures on it. After each event
 * the helpers paint into an off-screen image, as Swing would between gestures, because painting is
 * what lays out the edges. The tests cover placing numbered states and joining them with edges.
 * They also cover moving states and bends, deleting the initial state and a save and load. Two
 * static checks, for a size that holds every object and for a file that is closed, are shared with
 * the main pane's tests.
 */
package drararex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FSMDrawingPaneTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final FSMEditingPane editingPane = new FSMEditingPane();

	private final FSMDrawingPane pane = editingPane.drawingPane;

	private MouseEvent event(int id, int x, int y) {
		// A left-button event with a click count of 1 at (x, y), whose source is the pane.
		return new MouseEvent(pane, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
	}

	/** Paints the pane as Swing does between gestures, which also lays out the edges. */
	private void paint() {
		// A 700 by 500 image is enough for every drawing in these tests.
		pane.paint(new BufferedImage(700, 500, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	private Object last() {
		// New states and edges are appended, so the last object is the one just made.
		List<?> objects = pane.getGraphicsComponents();
		return objects.get(objects.size() - 1);
	}

	private LabeledState state(int x, int y) {
		// The state tool is chosen again before each click, because one placement returns the pane
		// to its select mode.
		pane.drawingStateToolSelected();
		pane.mouseClicked(event(MouseEvent.MOUSE_CLICKED, x, y));
		paint();
		return (LabeledState) last();
	}

	private void drag(int x1, int y1, int x2, int y2) {
		pane.mousePressed(event(MouseEvent.MOUSE_PRESSED, x1, y1));
		// Painting between press, drag and release matches how Swing orders these events and keeps
		// the edges' layout current.
		paint();
		pane.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, x2, y2));
		paint();
		pane.mouseReleased(event(MouseEvent.MOUSE_RELEASED, x2, y2));
		paint();
	}

	private ConnectivityEdge connect(LabeledState from, LabeledState to) {
		pane.drawingEdgeToolSelected();
		// Dragging from the centre of one state to the centre of the other starts and ends the
		// edge on a state.
		drag((int) from.getCenterX(), (int) from.getCenterY(), (int) to.getCenterX(), (int) to.getCenterY());
		return (ConnectivityEdge) last();
	}

	/** Fails unless the pane's preferred size, which sets its scroll bars, holds every object. */
	static void assertHoldsEveryObject(DrawingPane drawing) {
		// Each object's far corner must fit within the preferred size, or the scroll bars could
		// not reach it.
		Dimension size = drawing.getPreferredSize();
		for (Object o : drawing.getGraphicsComponents()) {
			Drawable d = (Drawable) o;
			assertTrue(d + " outside " + size, d.getX() + d.getWidth() <= size.width
					&& d.getY() + d.getHeight() <= size.height);
		}
	}

	/** Fails while this process still holds the file open, as a stream left unclosed does. */
	static void assertClosed(File file) throws IOException {
		// On Linux each entry here is a link from one of the process's open descriptors to its
		// file.
		Path descriptors = Paths.get("/proc/self/fd");
		if (!Files.isDirectory(descriptors)) {
			return; // no descriptor list to read outside Linux
		}
		try (DirectoryStream<Path> open = Files.newDirectoryStream(descriptors)) {
			for (Path descriptor : open) {
				try {
					// A descriptor, such as the listing's own, may close between being listed and
					// being read. The IOException this raises is ignored.
					assertNotEquals(file.getCanonicalFile().toPath(), Files.readSymbolicLink(descriptor));
				} catch (IOException closedMeanwhile) {
				}
			}
		}
	}

	@Test
	public void stateToolPlacesNumberedStatesAndReturnsToSelect() {
		// A 50 by 50 state placed at (20, 30) has its centre at (45, 55), which the later gestures
		// use. The state's corner is placed at the click point.
		LabeledState first = state(20, 30);
		assertSame(pane.normalOps, pane.currentState);
		LabeledState second = state(200, 30);
		assertEquals("1", first.getStateLabel());
		assertEquals("2", second.getStateLabel());
		assertEquals(200, second.getX(), 0);
		assertEquals(30, second.getY(), 0);
	}

	@Test
	public void connectToolJoinsTwoStatesAndRefusesEndsOffAState() throws Exception {
		LabeledState a = state(20, 30), b = state(200, 30);
		ConnectivityEdge edge = connect(a, b);
		assertSame(a, edge.source);
		assertSame(b, edge.getTarget());
		assertTrue(edge.edge.hasArrowHead);
		assertEquals(Arrays.asList(a, b, edge), pane.getGraphicsComponents());

		pane.drawingEdgeToolSelected();
		// Calling the current tool state directly exposes the exception a press away from every
		// state raises.
		Exception e = assertThrows(Exception.class,
				() -> pane.currentState.mousePressed(event(MouseEvent.MOUSE_PRESSED, 400, 300)));
		assertEquals("You must start an edge from a state", e.getMessage());
		// The release clears the failed gesture. Pressing again at a's centre starts a new edge
		// whose release off every state must fail, leaving the list unchanged.
		pane.mouseReleased(event(MouseEvent.MOUSE_RELEASED, 225, 55));
		pane.mousePressed(event(MouseEvent.MOUSE_PRESSED, 45, 55));
		paint();
		e = assertThrows(Exception.class,
				() -> pane.currentState.mouseReleased(event(MouseEvent.MOUSE_RELEASED, 400, 300)));
		assertEquals("You must end an edge on a state", e.getMessage());
		assertEquals(Arrays.asList(a, b, edge), pane.getGraphicsComponents());
	}

	@Test
	public void anEdgeAnswersOnlyForPointsNearItsOwnSegment() {
		LabeledState a = state(20, 30), b = state(200, 30);
		connect(a, b);
		LabeledState c = state(380, 30);
		ConnectivityEdge edge = connect(b, c);
		assertSame(c, edge.getTarget());
		// (315, 55) lies on the segment from b to c, so the press selects that edge. (500, 55) is
		// on the same line but past c, so nothing answers there.
		pane.mousePressed(event(MouseEvent.MOUSE_PRESSED, 315, 55));
		assertSame(edge, pane.selectedObject);
		assertNull(pane.getObjectMouseIsOn(event(MouseEvent.MOUSE_MOVED, 500, 55)));
	}

	@Test
	public void dragMovesAStateWithItsEdgesAndABendDroppedOnTheLineStraightens() {
		LabeledState a = state(20, 30), b = state(200, 30);
		ConnectivityEdge edge = connect(a, b);
		// Dragging a's centre down 100 pixels moves a from y 30 to y 130.
		drag(45, 55, 45, 155);
		assertEquals(130, a.getY(), 0);
		// the edge now leaves the top of a, at (45,130), for the bottom of b, at (225,80)
		assertEquals(130, edge.getY() + edge.getHeight(), 0);
		// (135, 105) is the edge's midpoint between (45, 130) and (225, 80). Pulling it down adds
		// a bend, and dropping the bend back on the straight line removes it.
		drag(135, 105, 135, 200);
		assertNotNull(edge.controlPoint);
		drag(135, 199, 135, 105);
		assertNull(edge.controlPoint);
	}

	@Test
	public void deletingTheInitialStateRemovesItsEdgesAndTheMark() {
		LabeledState a = state(20, 30), b = state(200, 30), c = state(20, 200);
		connect(a, b);
		connect(c, a);
		ConnectivityEdge kept = connect(b, c);
		// A press and release in one spot only selects a, which then becomes initial before it is
		// deleted.
		drag(45, 55, 45, 55);
		pane.setSelectedAsInitial.actionPerformed(null);
		assertSame(a, pane.getInitialState());
		pane.deleteSelectedAction.actionPerformed(null);
		assertNull(pane.getInitialState());
		assertEquals(Arrays.asList(b, c, kept), pane.getGraphicsComponents());
		// Deleting a also drops its two edges from b's list of attached drawables, so only the
		// edge from b to c remains.
		assertEquals(Arrays.asList(kept), b.getAssociatedDrawable());
	}

	@Test
	public void loadBringsBackTheDrawingWithASizeThatHoldsIt() throws Exception {
		LabeledState a = state(20, 30), b = state(400, 300);
		ConnectivityEdge edge = connect(a, b);
		edge.setEdgeLabel("-a");
		// The press point lies on the edge's bounding-box diagonal 10 pixels in from its left
		// side. Dragging it to (300, 60) makes a bend whose control point has x 300.
		drag((int) edge.getX() + 10, (int) (edge.getY() + 10 * edge.getHeight() / edge.getWidth()), 300, 60);
		drag(45, 55, 45, 55);
		pane.setSelectedAsInitial.actionPerformed(null);
		File file = folder.newFile();
		editingPane.saveDrawingPane(file);
		assertClosed(file);
		// Clearing the diagram first ensures the checks after loading see only what was read back.
		editingPane.clearDiagram();
		assertTrue(editingPane.drawingPane.getGraphicsComponents().isEmpty());

		editingPane.readDrawingPane(file);
		FSMDrawingPane loaded = editingPane.drawingPane;
		List<?> objects = loaded.getGraphicsComponents();
		// Loading keeps the order states, then edge, together with the edge's label, its bend, its
		// target and the initial state.
		assertEquals(3, objects.size());
		ConnectivityEdge loadedEdge = (ConnectivityEdge) objects.get(2);
		assertEquals("-a", loadedEdge.getEdgeLabel());
		assertEquals(300, loadedEdge.controlPoint.getX(), 0);
		assertSame(objects.get(0), loaded.getInitialState());
		assertSame(objects.get(1), loadedEdge.getTarget());
		// After two loaded states, the state tool's counter reads 3.
		assertEquals(3, loaded.drawingStateObject.getStateNumber());
		assertHoldsEveryObject(loaded);
	}
}
