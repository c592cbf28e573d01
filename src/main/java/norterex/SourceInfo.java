/*
 * Reports a remote location, two SVN branches, a revision tree and a revision number, each
 * nullable.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface SourceInfo {
   @Nullable
   RemoteLocation getRepositoryInfo();

   @Nullable
   SvnLocation getPrimaryBranch();

   @Nullable
   SvnLocation getSecondaryBranch();

   @Nullable
   BaseTree getRevision();

   @Nullable
   Long getRevisionNumber();
}
