/*
 * A named unit of background work that gets a CancelToken; isActive is true for any task except a
 * CancelableTask whose isCancelable returns false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface BackgroundTask {
    static boolean isActive(BackgroundTask task) {
        return !(task instanceof CancelableTask) || ((CancelableTask) task).isCancelable();
    }

    String getName();

    void execute(@NotNull CancelToken token) throws TaskCancelledException;
}
