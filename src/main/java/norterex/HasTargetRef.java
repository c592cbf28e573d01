/*
 * Lets a record expose a non-null StashCommitData as its target reference.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HasTargetRef
{
   @NotNull
   StashCommitData getTargetRef();
}
