package norterex;

/**
 * A background operation, as used by OperationTracker: run once each time the last background
 * task finishes.
 */
public abstract class BackgroundOperation {
	public abstract void run();
}
