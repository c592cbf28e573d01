/*
 * Callback that receives the list of merge requests once they have been read.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MergeRequestsListener
{
   void notifyMergeRequestsRead(@NotNull List requests);
}
