/*
 * Builds the list of ref pairs shown for one commit node.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RefPairSource
{
    @NotNull
    List createRefPairs(@NotNull AbstractCommitNode event);
}
