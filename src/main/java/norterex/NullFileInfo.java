/*
 * Tree entry with no content: status MISSING, no commit, not executable, expanded, empty attribute
 * and child maps, and setters that change nothing.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class NullFileInfo implements GitTreeEntry {
    @Override
    public String getName() {
        // Has no name; callers must not ask, as this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public CommitHash getCommit() {
        // A null commit makes the commit-checking filters treat any pair holding this entry as
        // changed.
        return null;
    }

    @Override
    public boolean isExecutable() {
        return false;
    }

    @Override
    @NotNull
    public EntryType getStatus() {
        return EntryType.MISSING;
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    @NotNull
    public Map getAttributes() {
        return EMPTY_CHILDREN;
    }

    @Override
    @NotNull
    public Map getChildren() {
        return EMPTY_CHILDREN;
    }

    @Override
    public void setName( String name ) {
    }

    @Override
    public void setExecutable( boolean expanded ) {
    }

    @Override
    public void setStatus( EntryType status ) {
    }

    @Override
    public void setCommit( CommitHash commit ) {
    }

    @Override
    public GitTreeEntry getParent() {
        // Its own parent, so a walk up the parent chain from here never reaches null.
        return this;
    }

    @Override
    public void setChildren( @NotNull List entries ) {
    }
}
