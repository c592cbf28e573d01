package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Image of the command that opens the Conflict Solver, loaded on first use through the UI event
 * queue.
 */
public final class ConflictSolverIcons {

	private ConflictSolverIcons() {
	}

	@NotNull
	public static Image conflictSolver() {
		// The event queue caches the image by its name.
		return UiThread.getEventQueue().getImage("/images/conflict-solver");
	}
}
