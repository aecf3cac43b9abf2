/*
 * One named state of a single machine with its outgoing transitions, kept in two lists by
 * direction so that the explorer can iterate sends and receives separately. Identity is the name
 * alone: equals and hashCode ignore transitions and the explored flag, so two instances with the
 * same name are interchangeable inside exploration state keys.
 */
package drararex.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class MachineState implements Serializable {
	protected String stateName;
	protected boolean explored = false;
	protected Vector sendTransitions = new Vector ();
	protected Vector receiveTransitions = new Vector ();
	
	public boolean isExplored () {
		return explored;
	}
	
	public void setExplored () {
		explored = true;
	}
	
	public String getStateName () {
		return stateName;	
	}
	
	public void setStateName (String stateName) {
		this.stateName = stateName;	
	}
	
	public Iterator getSendTransitions () {
		return sendTransitions.iterator ();	
	}
	
	public Iterator getReceiveTransitions () {
		return receiveTransitions.iterator ();	
	}
	
	/**
	 * Any type other than SEND, not only RECEIVE, goes to the receive list.
	 */
	public void addTransition (Transition transition) {
		if (transition.getTransitionType () == Transition.SEND) {
			addSendTransition (transition);
		} else {
			addReceiveTransition (transition);
		}
	}
	
	public String toString () {
		return stateName;
	}
	
	public int hashCode () {
		return stateName.hashCode ();
	}
	
	public boolean equals (Object other) {
		if (!(other instanceof MachineState)) {
			return false;
		}
		
		MachineState otherMS = (MachineState) other;
		
		return otherMS.getStateName ().equals (getStateName ());
	}
		
	protected void addSendTransition (Transition t) {
		sendTransitions.add (t);	
	}
	
	protected void addReceiveTransition (Transition t) {
		receiveTransitions.add (t);	
	}
}
