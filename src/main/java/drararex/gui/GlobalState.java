/*
 * Draws one explored global state by wrapping an ExplorationState: deadlocked states get a "(D)"
 * label suffix and red paint, and unspecified-reception states get "(U)" and orange. Highlighting
 * a state marks each successor's GlobalState, reached through getAssociatedAttribute, so those
 * paint green. The externalized form is the LabeledState data followed by the ExplorationState.
 */
package drararex.gui;

import java.awt.Color;
import java.awt.Paint;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.util.Iterator;

import drararex.data.ExplorationState;

public class GlobalState extends LabeledState implements Externalizable {
	protected ExplorationState es = null;
	
	protected boolean isHighlightedAsTarget = false;
	protected Paint highlightAsTargetPaint;
	
	public GlobalState()
	{
		decorateStateLabel();
		decorateStateColors();
	}
	
	public GlobalState(ExplorationState es) {
		super(es.toString());
		this.es = es;
		decorateStateLabel();
		decorateStateColors();
	}
	
	public void setHighlight(boolean highlight_on)
	{
		// Skipping unchanged calls avoids walking the successors again.
		if(highlight_on == getIsHighlighted())
			return;
		super.setHighlight(highlight_on);
		// Needs es to be set, and every successor's associated attribute must be a GlobalState, or
		// the cast fails.
		Iterator nextStateIterator=es.nextStateIterator();
		while(nextStateIterator.hasNext()) {
			ExplorationState.NextStateContainer nextState=(ExplorationState.NextStateContainer)(nextStateIterator.next());
			GlobalState gs = (GlobalState)(nextState.getExplorationState().getAssociatedAttribute());
			gs.setHighlightedAsTarget(highlight_on);
		}
	}
	
	public void setHighlightedAsTarget(boolean isHighlightedAsTarget)
	{
		this.isHighlightedAsTarget = isHighlightedAsTarget;
	}
	
	public ExplorationState getExplorationState() { return es; }
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		es = (ExplorationState)(in.readObject());
		// es's flags may still be unread here, so the colours wait until the whole file is read.
		((ObjectInputStream) in).registerValidation(this::decorateStateColors, 0);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(es);
	}

	protected void decorateStateLabel()
	{
		if(es == null)
			return;
		// Deadlock wins: a state that is both deadlocked and unspecified gets only "(D)".
		if(es.isStateIsDeadlocked())
			setStateLabel(getStateLabel()+"(D)");
		else if(es.isStateIsUnspecifiedReception())
			setStateLabel(getStateLabel()+"(U)");
	}

	protected void decorateStateColors()
	{
		// Set before the null check, so a state with no ExplorationState still has a target paint.
		highlightAsTargetPaint = Color.GREEN;
		
		if(es == null)
			return;
		if(es.isStateIsDeadlocked())
			super.setNormalPaint(Color.RED);
		else if(es.isStateIsUnspecifiedReception())
			super.setNormalPaint(Color.ORANGE);
	}
	

	protected Paint getPaintColor()
	{
		// Target highlighting overrides whatever paint the parent class would choose.
		if(isHighlightedAsTarget)
			return highlightAsTargetPaint;
		return super.getPaintColor();
	}

}
