package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Is handed the commits of a history walk one by one, each with its parents; returning false
 * stops the walk.
 */
public interface NodeProcessor {
    boolean process(@NotNull HistoryNode node) throws NorteRexException;
}
