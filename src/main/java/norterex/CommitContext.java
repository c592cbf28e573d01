/*
 * Exposes, for one commit view, the repository root, the refs and tags paths, and a selected
 * rename/copy entry that may be null.
 */
package norterex;

import org.eclipse.jgit.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

public interface CommitContext {
   @NotNull
   RepositoryRoot getContext();

   @NotNull
   UnixPath getRefs();

   @NotNull
   UnixPath getTags();

   @Nullable
   RenameCopyEntry getSelection();
}
