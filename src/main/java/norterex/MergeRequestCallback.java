package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Callback for merge requests loaded page by page.
 */
public interface MergeRequestCallback {

    /**
     * @param mrs The merge requests from a single page.
     */
    void onMergeRequests(@NotNull final List mrs);
}
