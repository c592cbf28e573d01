/*
 * A keyed node that also exposes an author, a committer and a label; any of them may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface LabelledItem extends KeyedNode {
    @Nullable
    PersonInfo getAuthor();

    @Nullable
    PersonInfo getCommitter();

    @Nullable
    String getLabel();
}
