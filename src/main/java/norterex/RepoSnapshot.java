/*
 * Bundles a selection's state: an optional commit, lists of selected files, bookmarks, closed
 * heads, tags and shelves, and five flags. The single-item accessors return the element only when
 * its list holds exactly one, cast to the expected node type, and null otherwise. The lists are
 * kept by reference, so changes a caller makes to them show through.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoSnapshot {
    /**
     * Shared empty snapshot with no commit, all lists empty and all flags false. It satisfies the
     * constructor's assertion because it has no bookmarks.
     */
    public static final RepoSnapshot EMPTY = new RepoSnapshot(null, false, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), false, false, false, false);
    private final RepositoryRoot commit;
    /**
     * The lists are stored as given, not copied.
     */
    private final List files;
    private final List bookmarks;
    private final List branches;
    private final List tags;
    private final List shelves;
    private final boolean dirty;
    private final boolean untracked;
    private final boolean conflicted;
    private final boolean shallow;
    private final boolean locked;

    public RepoSnapshot(@Nullable RepositoryRoot commit, boolean dirty, List files, List bookmarks, List branches, List tags, List shelves, boolean untracked, boolean conflicted, boolean shallow, boolean locked) {
        // Precondition: a snapshot with bookmarks must also carry a commit, while one with no
        // bookmarks may have a null commit.
        Assertions.check(bookmarks.size() == 0 || commit != null);
        this.commit = commit;
        this.dirty = dirty;
        this.files = files;
        this.bookmarks = bookmarks;
        this.branches = branches;
        this.tags = tags;
        this.shelves = shelves;
        this.untracked = untracked;
        this.conflicted = conflicted;
        this.shallow = shallow;
        this.locked = locked;
    }

    @Nullable
    public RepositoryRoot getCommit() {
        return this.commit;
    }

    public boolean hasSingleFile() {
        return this.files.size() == 1;
    }

    public boolean hasFiles() {
        return this.files.size() > 0;
    }

    @Nullable
    public BookmarkNode getSingleFile() {
        // Exactly one file yields it; zero files or two or more yield null. The element is cast to
        // BookmarkNode.
        if (this.files.size() == 1) {
            return (BookmarkNode) this.files.get(0);
        }
        return null;
    }

    public boolean hasSingleBookmark() {
        return this.bookmarks.size() == 1;
    }

    public boolean hasBookmarks() {
        return this.bookmarks.size() > 0;
    }

    @Nullable
    public BranchItem getSingleBookmark() {
        if (this.bookmarks.size() == 1) {
            return (BranchItem) this.bookmarks.get(0);
        }
        return null;
    }

    @NotNull
    public BranchItem requireSingleBookmark() {
        // Fails the assertion unless exactly one bookmark is selected.
        return Assertions.checkNotNull(getSingleBookmark());
    }

    public boolean hasBranches() {
        return this.branches.size() > 0;
    }

    /**
     * The "branches" list holds the selected closed heads, see RefTreeModel.
     */
    @Nullable
    public ClosedHeadNode getSingleBranch() {
        if (this.branches.size() == 1) {
            return (ClosedHeadNode) this.branches.get(0);
        }
        return null;
    }

    @Nullable
    public TagItem getSingleTag() {
        if (this.tags.size() == 1) {
            return (TagItem) this.tags.get(0);
        }
        return null;
    }

    @Nullable
    public ShelfItem getSingleShelf() {
        // Exactly one shelf yields it, and any other count yields null. An element that is not a
        // ShelfItem fails the cast.
        if (this.shelves.size() == 1) {
            return (ShelfItem) this.shelves.get(0);
        }
        return null;
    }

    public boolean hasShelves() {
        return this.shelves.size() > 0;
    }

    public List getShelves() {
        // Read-only view that still reflects later changes to the list passed in.
        return Collections.unmodifiableList(this.shelves);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isConflicted() {
        return this.conflicted;
    }

    public boolean isShallow() {
        return this.shallow;
    }

    public boolean isLocked() {
        return this.locked;
    }
}
