package drararex.gui;

import java.io.Serializable;
import java.util.Collection;

/**
 * Holds the results of one reachability run over two machines: the states and transitions each
 * machine never used, the pane showing the explored global states, and the time it took.
 */
class ReachabilityResults implements Serializable {

	protected Collection m1UnusedStates;
	protected Collection m1UnusedTransitions;
	protected Collection m2UnusedStates;
	protected Collection m2UnusedTransitions;

	protected ExplorationStateDrawingPane resultsPane;
	
	private long millisToCompute;

	public Collection getM1UnusedStates() {
		return m1UnusedStates;
	}

	public Collection getM1UnusedTransitions() {
		return m1UnusedTransitions;
	}

	public Collection getM2UnusedStates() {
		return m2UnusedStates;
	}

	public Collection getM2UnusedTransitions() {
		return m2UnusedTransitions;
	}

	public ExplorationStateDrawingPane getResultsPane() {
		return resultsPane;
	}

	/**
	 * @param unusedStates
	 */
	public void setM1UnusedStates(Collection unusedStates) {
		m1UnusedStates = unusedStates;
	}

	/**
	 * @param unusedTransitions
	 */
	public void setM1UnusedTransitions(
			Collection unusedTransitions) {
		m1UnusedTransitions = unusedTransitions;
	}

	/**
	 * @param unusedStates
	 */
	public void setM2UnusedStates(Collection unusedStates) {
		m2UnusedStates = unusedStates;
	}

	/**
	 * @param unusedTransitions
	 */
	public void setM2UnusedTransitions(
			Collection unusedTransitions) {
		m2UnusedTransitions = unusedTransitions;
	}

	/**
	 * @param resultsPane
	 */
	public void setResultsPane(ExplorationStateDrawingPane resultsPane) {
		this.resultsPane = resultsPane;
	}

	/**
	 * @return number of the exploration's global states
	 */
	public int getNumberOfGlobalStates() {
		// The counts are read from resultsPane, so it must be set first or these throw
		// NullPointerException.
		return resultsPane.getNumberOfGlobalStates();
	}

	/**
	 * @return number of global states that are deadlock states
	 */
	public int getNumberOfDeadlocks() {
		return resultsPane.getNumberOfDeadlockedStates();
	}
	
	/**
	 * @return number of global states that are unspecified reception states
	 */
	public int getNumberOfUnspecifiedReceptionStates() {
		return resultsPane.getNumberOfUnspecifiedReceptionStates();
	}
	
	/**@param millisToCompute time in milliseconds to compute the state space analysis in {@link #resultsPane}
	 */
	public void setMillsToCompute(long millisToCompute) {
		this.millisToCompute = millisToCompute;
	}
	
	/**@return time in milliseconds to compute the state space analysis in {@link #resultsPane}
	 */
	public long getMillisToCompute() {
		return millisToCompute;
	}
}
