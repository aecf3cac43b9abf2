/*
 * Tests how two machines are explored together and how explored states are grouped into levels.
 * Each machine is built as a chain of states with one transition between neighbours. The helper
 * next() follows the first successor of a global state. A global state prints as (first machine's
 * state, second machine's state, first list, second list), and a message sent by the first machine
 * shows in the first list. The last test builds its own small cyclic graph for the leveler.
 */
package drararex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import drararex.data.ExplorationState;
import drararex.data.MachineState;
import drararex.data.Transition;
import drararex.gui.ExplorationStateLeveler;

public class ExplorationRulesTest {

	/**
	 * Makes a named state that has no transitions yet.
	 */
	private static MachineState state(String name) {
		MachineState state = new MachineState();
		state.setStateName(name);
		return state;
	}

	/** A chain of states 1, 2, ... joined by one transition each, such as "-a" or "+b". */
	private static MachineState machine(String... messages) {
		// The chain starts at state "1" and is returned from there; the state added for message i
		// is named i + 2.
		MachineState first = state("1");
		MachineState state = first;
		for (int i = 0; i < messages.length; i++) {
			MachineState next = state("" + (i + 2));
			// A leading "-" marks a send and any other sign a receive, and substring(1) drops the
			// sign. So machine("-a", "+b") gives 1 sends a to 2, then 2 receives b to 3.
			short type = messages[i].startsWith("-") ? Transition.SEND : Transition.RECEIVE;
			state.addTransition(new Transition(type, state, next, messages[i].substring(1)));
			state = next;
		}
		return first;
	}

	private static ExplorationState next(ExplorationState state) {
		// Only the first successor is followed, so the tests that use this build chains where that
		// order is plain.
		return ((ExplorationState.NextStateContainer) state.nextStateIterator().next()).getExplorationState();
	}

	@Test
	public void aMessageNoReceiveWaitsForIsNeitherADeadlockNorAnUnspecifiedReception() {
		// The second machine has no transitions, so after a is sent nothing can move; the waiting
		// message keeps the state from counting as a deadlock or as an unspecified reception.
		ExplorationState sent = next(new StateExplorer(machine("-a"), machine()).exploreStates());
		assertEquals("(2,1,[a],[])", sent.toString());
		assertEquals(0, sent.getNumberOfNextStates());
		assertFalse(sent.isStateIsDeadlocked());
		assertFalse(sent.isStateIsUnspecifiedReception());
	}

	@Test
	public void messagesAreReceivedInTheOrderTheyWereSent() {
		MachineState receiver = machine("+b");
		// The queue holds a before b, and the receiver waits only for b. The state is therefore an
		// unspecified reception, and the receiver's +b transition is never marked explored.
		ExplorationState both = next(next(new StateExplorer(machine("-a", "-b"), receiver).exploreStates()));
		assertEquals("(3,1,[a, b],[])", both.toString());
		assertEquals(0, both.getNumberOfNextStates());
		assertTrue(both.isStateIsUnspecifiedReception());
		assertFalse(((Transition) receiver.getReceiveTransitions().next()).isExplored());
	}

	@Test
	public void aQueueThatGrowsWithoutBoundStopsTheExplorationWithAnError() {
		MachineState sender = machine("-a");
		MachineState second = ((Transition) sender.getSendTransitions().next()).getTargetState();
		// A send back to state 1 closes the loop a, b, a, b and so on, and nothing ever receives.
		// The queue grows with every turn, so exploration must stop with this error instead of
		// running on.
		second.addTransition(new Transition(Transition.SEND, second, sender, "b"));
		IllegalStateException e = assertThrows(IllegalStateException.class,
				() -> new StateExplorer(sender, machine()).exploreStates());
		assertEquals("Cannot perform analysis, a queue of sent messages grows past 100 messages.", e.getMessage());
	}

	/**
	 * The timeout catches a leveler that loops forever on the cycle from b back to root.
	 */
	@Test(timeout = 5000)
	public void levelerPlacesEachStateOnceOnTheFirstLevelThatReachesIt() {
		ExplorationState root = new ExplorationState(state("r"), state("r"));
		ExplorationState a = new ExplorationState(state("a"), state("r"));
		ExplorationState b = new ExplorationState(state("b"), state("r"));
		// The graph is root to a, root to b, a to b and b to root. Level 0 holds only root and
		// level 1 holds a and b. Neither b, reached again through a, nor root, reached again
		// through b, is placed a second time, so the widest level holds 2.
		root.addNextState(a, "");
		root.addNextState(b, "");
		a.addNextState(b, "");
		b.addNextState(root, "");
		ExplorationStateLeveler leveler = new ExplorationStateLeveler(root);
		assertEquals("[[(r,r,[],[])], [(a,r,[],[]), (b,r,[],[])]]", leveler.getLevels().toString());
		assertEquals(2, leveler.getMaxStatesPerLevel());
	}
}
