/*
 * Declares a mutable node of a Git tree: name, commit, executable flag, status, children,
 * attributes and parent. It also holds three shared constants: an immutable empty children map, a
 * NULL_NODE placeholder, and a comparator for ordering entries.
 */
package norterex;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GitTreeEntry
{
    /**
     * Collections.emptyMap is immutable, so any code that puts into this shared map gets
     * UnsupportedOperationException.
     */
    public static Map EMPTY_CHILDREN = Collections.emptyMap();

    public static GitTreeEntry NULL_NODE = new NullFileInfo();

    public static Comparator COMPARATOR = new GitTreeOrderComparator();

    public String getName();

    @Nullable
    public CommitHash getCommit();

    public boolean isExecutable();

    @NotNull
    public EntryType getStatus();

    public boolean isExpanded();

    @NotNull
    public Map getChildren();

    public Map getAttributes();

    /**
     * Children are set from a List but read back through getChildren as a Map.
     */
    public void setChildren(@NotNull final List children);

    public void setName(final String name);

    public void setExecutable(final boolean expanded);

    public void setStatus(final EntryType status);

    public void setCommit(@Nullable final CommitHash commit);

    public GitTreeEntry getParent();
}
