/*
 * Supplies the git log root and subtree layouts and the status lookup, each non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LayoutProvider {
   @NotNull
   MainReviewSettings getGitLogRootLayout();

   @NotNull
   MainReviewSettings getGitLogSubtreeLayout();

   @NotNull
   RangeLookup getStatusSource();
}
