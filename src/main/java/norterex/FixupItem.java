/*
 * Adapts one FixupCommand to CommitAction3 for the rebase list. It reports just that command's
 * commit, no comment, and the first flag chosen by FixupFilter.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FixupItem implements CommitAction3 {

    final FixupCommand command;
    final boolean first;

    final FixupFilter outer;

    FixupItem(FixupFilter filter, FixupCommand command, boolean first) {
        this.outer = filter;
        this.command = command;
        this.first = first;
    }

    @Override
    @NotNull
    public List getCommits() {
        // Always exactly one commit, returned in an immutable singleton list.
        List res = Collections.singletonList(this.command.commit);
        if (res == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return res;
        }
    }

    @Override
    @Nullable
    public String getComment() {
        return null;
    }

    @Override
    public boolean isFirst() {
        return this.first;
    }
}
