package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UpdateRequest {
    /**
     * May return null. CallbackWrapper passes the result back unchanged.
     */
    @Nullable
    OperationResult2 run(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws CancelledException3;
}
