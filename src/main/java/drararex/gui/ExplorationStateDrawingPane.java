/*
 * Lays out exploration states as a read-only graph, one row per level from the leveler.
 * configureDisplay sizes the pane, computes a horizontal slot centre for each state in each level,
 * then adds one GlobalState per exploration state and one ConnectivityEdge per next-state link.
 * Every GlobalState is created before any edge, because edges find their endpoints through the
 * associated attribute that createGlobalState sets on each ExplorationState. The counting methods
 * scan the pane's drawn components and inspect the exploration state behind each GlobalState.
 */
package drararex.gui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import drararex.data.ExplorationState;

public class ExplorationStateDrawingPane extends DrawingPane {

    protected static final double VERTICAL_STANDOFF = 25;
    protected static final double HORIZONTAL_STANDOFF = 40 + 15;
    protected static final double HORIZONTAL_INSET = 10;

    protected ExplorationStateLeveler leveler;
    protected double levelHeight;
    protected ArrayList splits;

    /**
     * Leaves leveler unset and lays nothing out; only the leveler constructor builds the display.
     */
    public ExplorationStateDrawingPane() {
	super();
    }

    public ExplorationStateDrawingPane (ExplorationStateLeveler leveler) {
	this.leveler = leveler;
	// Must run before setPreferredSize, which reads the displayWidth and displayHeight computed
	// here.
	configureDisplay();
	setPreferredSize(new Dimension((int)displayWidth, (int)displayHeight));
    }

    /**
     * Order matters: splits use displayWidth, and createGraphicComponents uses levelHeight and
     * splits.
     */
    protected void configureDisplay() {
	displayWidth = determineDisplayWidth();
	displayHeight = determineDisplayHeight();
	levelHeight = determineLevelHeight();
	splits = determineSplits();
	createGraphicComponents();
    }

    /**
     * Spreads each level's states evenly across the width in size + 1 equal gaps; for a width of
     * 500 and 4 states, the centres are 100, 200, 300 and 400.
     */
    private ArrayList determineSplits() {
	ArrayList levels = leveler.getLevels();
	ArrayList splits = new ArrayList();
	Iterator levelIterator = levels.iterator();
	while (levelIterator.hasNext()) {
	    ArrayList level = (ArrayList)levelIterator.next();
	    double[] splitsForLevel = new double[level.size()];
	    for (int i = 0; i < splitsForLevel.length; i++) {
		splitsForLevel[i] = displayWidth/(level.size() + 1) * (i + 1);
	    }
	    splits.add(splitsForLevel);
	}
	return splits;
    }

    private double determineLevelHeight() {
	// state height (75) plus standoff above and below
	return LabeledState.DEFAULT_HEIGHT + 2 * VERTICAL_STANDOFF;
    }

    private double determineDisplayHeight() {
	// Adds one spare level of height below the last; 3 levels give 4 level heights.
	return (leveler.getLevels().size() + 1) * determineLevelHeight();
    }

    /**
     * Sized for the widest level, so narrower levels get wider gaps between their states.
     */
    private double determineDisplayWidth() {
	// state width (150) plus horizontal standoff per state, plus insets
	return leveler.getMaxStatesPerLevel() * (LabeledState.DEFAULT_WIDTH + HORIZONTAL_STANDOFF) + 2 * HORIZONTAL_INSET;
    }

    private void createGraphicComponents() {
	ArrayList levels = leveler.getLevels();
	// Levels come first so every GlobalState exists before edges, including edges back to earlier
	// levels, look one up.
	createLevels(levels);
	createConnectivityEdges(levels);
    }

    private void createLevels(ArrayList levels) {
	for (int i = 0; i < levels.size(); i++) {
	    createLevel(i, (ArrayList)levels.get(i), (double[])splits.get(i));
	}
    }

    private void createConnectivityEdges(ArrayList levels) {
	for (int i = 0; i < levels.size(); i++) {
	    createConnectivityEdgeForLevel((ArrayList)levels.get(i));
	}
    }

    private void createLevel(int levelNum, ArrayList level, double[] splits) {
	for (int esNum = 0; esNum < level.size(); esNum++) {
	    createGlobalState(
		levelNum,
		(ExplorationState)level.get(esNum), splits[esNum]);
	}
    }

    /**
     * Centres the box on its split and places its top one standoff below the top of its level;
     * level 2 starts at 25 + 2 * levelHeight.
     */
    private void createGlobalState(int levelNum, ExplorationState es, double split) {
	GlobalState gs = new GlobalState(es);
	// Lets createConnectivityEdgeForState find this GlobalState from the ExplorationState.
	es.setAssociatedAttribute(gs);
	double gsX = split - LabeledState.DEFAULT_WIDTH / 2.0;
	double gsY = VERTICAL_STANDOFF + levelNum * levelHeight;
	gs.setFrame(gsX, gsY,
		LabeledState.DEFAULT_WIDTH,
		LabeledState.DEFAULT_HEIGHT);
	gs.setEditable(false);

	addDrawingObject(gs);
    }

    private void createConnectivityEdgeForLevel(ArrayList level) {
	for (int i = 0; i < level.size(); i++) {
	    ExplorationState es = (ExplorationState)level.get(i);
	    createConnectivityEdgeForState(es);
	}
    }

    /**
     * Draws one edge per next-state link, labelled with that link's transition label.
     */
    private void createConnectivityEdgeForState(ExplorationState es) {
	GlobalState sourceState = (GlobalState)es.getAssociatedAttribute();
	Iterator nextStateIterator = es.nextStateIterator();
	while (nextStateIterator.hasNext()) {
	    ExplorationState.NextStateContainer nextState =
	    (ExplorationState.NextStateContainer)nextStateIterator.next();
	    String transitionLabel =
		nextState.getTransitionLabel();
	    GlobalState targetState = (GlobalState)nextState.getExplorationState().getAssociatedAttribute();
	    buildConnectivityEdge(sourceState, targetState, transitionLabel);
	}
    }

    private void buildConnectivityEdge(
	GlobalState sourceState, GlobalState targetState, String transitionLabel) {
	ConnectivityEdge ce = new ConnectivityEdge(sourceState, targetState);
	ce.setEdgeLabel(transitionLabel);
	ce.setEditable(false);
	addDrawingObject(ce);
    }

    public int getNumberOfGlobalStates() {
	int numberOfGlobalStates = 0;
	Iterator iter = getGraphicsComponents().iterator();
	while (iter.hasNext()) {
	    if (iter.next() instanceof GlobalState) {
		numberOfGlobalStates++;
	    }
	}
	return numberOfGlobalStates;
    }

    /**
     * Counts only components that are GlobalStates whose exploration state reports deadlock; edges
     * are skipped.
     */
    public int getNumberOfDeadlockedStates() {
	int numberOfDeadlocked = 0;
	Iterator iter = getGraphicsComponents().iterator();
	while (iter.hasNext()) {
	    Object o = iter.next();
	    if (o instanceof GlobalState) {
		ExplorationState es = ((GlobalState)o).getExplorationState();
		if (es.isStateIsDeadlocked()) {
		    numberOfDeadlocked++;
		}
	    }
	}
	return numberOfDeadlocked;
    }

    public int getNumberOfUnspecifiedReceptionStates() {
	int numberOfURS = 0;
	Iterator iter = getGraphicsComponents().iterator();
	while (iter.hasNext()) {
	    Object o = iter.next();
	    if (o instanceof GlobalState) {
		ExplorationState es = ((GlobalState)o).getExplorationState();
		if (es.isStateIsUnspecifiedReception()) {
		    numberOfURS++;
		}
	    }
	}
	return numberOfURS;
    }
}
