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
		// The event queue caches the image by its name; it is made on the UI thread, also for
		// callers on task threads such as the menu factories.
		return UiThread.syncCreate(() -> UiThread.getEventQueue().getImage("/images/conflict-solver"));
	}
}
