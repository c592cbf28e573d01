/*
 * A background task that reports whether it may be cancelled, which BackgroundTask.isActive
 * checks.
 */
package norterex;

public interface CancelableTask extends BackgroundTask {
    boolean isCancelable();
}
