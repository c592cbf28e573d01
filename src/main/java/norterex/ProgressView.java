package norterex;

/**
 * The progress display of a task: it shows the task's progress and text, starts and stops with
 * the task, and holds whether the user asked to cancel it.
 */
public interface ProgressView extends ProgressMonitor, Startable {
	boolean isBusy();

	void setBusy(boolean busy);
}
