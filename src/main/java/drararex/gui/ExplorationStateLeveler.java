/*
 * Sorts exploration states breadth-first into levels: level 0 holds the root, and each later level
 * holds the states first reached through next-state links from the level before. knownStates is
 * shared across the whole walk, so a state reached again, including by a cycle, is not added to a
 * later level. Levelling stops at the first empty level, and maxStatesPerLevel records the largest
 * level size, starting at 1 for the root level.
 */
package drararex.gui;

import java.util.ArrayList;
import java.util.Iterator;

import drararex.data.ExplorationState;

public class ExplorationStateLeveler {

    protected ArrayList levels = new ArrayList();
    protected int maxStatesPerLevel = 1;
    private ArrayList knownStates = new ArrayList();
    public ExplorationStateLeveler(ExplorationState rootExplorationState) {
	levelize(rootExplorationState);
    }

    public ArrayList getLevels() { return levels; }
    public int getMaxStatesPerLevel() { return maxStatesPerLevel; }

    protected void levelize (ExplorationState root) {
	ArrayList level0 = new ArrayList();
	knownStates.add(root);
	level0.add(root);
	levels.add(level0);
	ArrayList nextLevel = level0;
	while (true) {
	    nextLevel = createNextLevel(nextLevel);
	    if (nextLevel.size() == 0) {
		return;
	    } else {
		levels.add(nextLevel);
	    	if (nextLevel.size() > maxStatesPerLevel) {
		    maxStatesPerLevel = nextLevel.size();
	    	}
	    }
	}	
    }

    protected ArrayList createNextLevel(ArrayList level) {
	ArrayList nextLevel = new ArrayList();
	Iterator stateIter = level.iterator();
	while (stateIter.hasNext()) {
	    ExplorationState es = (ExplorationState)stateIter.next();
	    followTransitions(es, nextLevel);
	}
	return nextLevel;
    }

    protected void followTransitions(ExplorationState es, ArrayList nextLevel) {
	Iterator nextStateIterator = es.nextStateIterator();
	while (nextStateIterator.hasNext()) {
	    ExplorationState.NextStateContainer nsc =
		(ExplorationState.NextStateContainer)nextStateIterator.next();
	    ExplorationState nextState = nsc.getExplorationState();
	    // The contains check uses equals, so states equal to a known one are skipped too.
	    if (!knownStates.contains(nextState)) {
		nextLevel.add(nextState);
		knownStates.add(nextState);
	    }
	}
    }
}
