/*
 * Contract for one entry of an edited rebase list: its commits, an optional comment, and whether
 * it is the first entry.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitAction3 {

    @NotNull
    List getCommits();

    @Nullable
    String getComment();

    boolean isFirst();
}
