/*
 * Receives one line index with its list, or null to clear it, as BlockList.assignAll calls it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface ListAssigner {
    void assign(int lineIndex, @Nullable List lines);
}
