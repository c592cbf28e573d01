/*
 * Callbacks through which the remote-run, SVN-resolve and revision-listing tasks deliver their
 * results, one method per task.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ResultListener2 {
   void onRunFinished(@NotNull RemoteLocation remote, @NotNull RemoteRefs refs);

   void onRepositoryResolved(@NotNull SvnRepositoryLayout layout);

   void onRevisionsLoaded(@NotNull File directory, @NotNull List branches);
}
