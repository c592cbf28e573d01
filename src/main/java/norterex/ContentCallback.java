/*
 * Receives a finished diff for a region; disposal comes from `Disposable`.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ContentCallback extends Disposable {

    public void onResult(@NotNull ConflictRegion region, @NotNull DiffResult result);
}
