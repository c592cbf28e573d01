/*
 * Wraps an Action as a named Task2 whose execute simply runs the action with the same monitor and
 * cancel token, and keeps the owning GraphModel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ActionAdapter extends Task2 {

	ActionAdapter(GraphModel owner, String name, Action action) {
		super(name);
		this.owner = owner;
		this.action = action;
	}

	@Override
	protected void execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancel) throws NorteRexException {
		this.action.run(monitor, cancel);
	}

	final Action action;
	final GraphModel owner;
}
