/*
 * Builds a map from commit to ref entries for a repository in a fixed order: tags, then bookmarks,
 * then branch heads, then one fallback head entry if needed. A single matchedPrimary flag runs
 * through the passes, recording whether any entry has been marked current yet. Since bookmarks are
 * read before branches, a current bookmark stops every branch head from being marked current. If
 * nothing was marked current and a working revision exists, an unnamed head entry marks it
 * instead.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class RefMapBuilder {

    private final FileSet refMap;

    public static RefMapBuilder build(@NotNull HgRepository workspace) {
        FileSet map = FileSet.create();
        TextSource2 localMatch = workspace.getHeadRevision();
        BranchList branchList = workspace.getLockManager();

        // The current branch name may be null; the branch pass checks for that before comparing.
        RefName matchedBranch = BranchList.getCurrentBranch(branchList);

        // Tags

        for (TagInfo tagRef : branchList.getTags()) {
            TextSource2 commit = tagRef.getTarget();
            // Tags are never current or primary, and they are always visible.
            RefType refType = tagRef.isLocal() ? RefType.tag_local : RefType.tag_global;
            RefListItem refEntry = new RefListItem(tagRef.getRef(), commit, refType, false /*current*/, false/*primary*/, true /*visible*/);
            map.put(commit, refEntry);
        }

        // Bookmarks
        boolean matchedPrimary = false;
        for (BookmarkInfo bookmarkInfo : branchList.getBookmarks()) {
            TextSource2 commit = bookmarkInfo.getCommit();
            // Bookmarks that point at no revision get no entry.
            if (commit == null) {
                // Bookmark without a target revision
                continue;
            }

            RefName bookmark = bookmarkInfo.getName();
            // A bookmark is current when it equals the live bookmark, and primary when it equals
            // the active bookmark.
            RefListItem refEntry =
                new RefListItem(bookmark, commit, RefType.bookmark, Objects.equals(bookmark, branchList.getLiveBookmark()),
                                Objects.equals(bookmark, branchList.getActiveBookmark()), true);

            matchedPrimary |= refEntry.isHead();
            map.put(commit, refEntry);
        }

        // Branches
        for (BranchInfo branchInfo : branchList.getBranches()) {
            for (BranchHead head : branchInfo.getHeads()) {
                RefType refType;
                // A head at the working revision is typed head even if it is closed, because this
                // check comes first.
                if (head.getTarget().equals(localMatch)) {
                    refType = RefType.head;
                } else if (head.isClosed()) {
                    refType = RefType.branch_closed;
                } else {
                    refType = RefType.branch;
                }
                RefName branchName = branchInfo.getName();
                // Only the first head found at the working revision becomes current, and only when
                // no bookmark already was. For example, with two branches whose heads both sit at
                // the working revision, the first is current and the second is typed head but not
                // current.
                boolean isCurrent = !matchedPrimary && refType == RefType.head;
                matchedPrimary |= isCurrent;
                // Primary marks every head of the current branch, whatever its type.
                boolean named = matchedBranch != null && matchedBranch.equals(branchName);
                RefListItem refEntry = new RefListItem(branchName, head.getTarget(), refType, isCurrent, named, true /*visible*/);
                map.put(head.getTarget(), refEntry);
            }
        }

        // With a working revision but no current entry, an entry with an empty name, typed head,
        // current and primary, is added for it.
        if (!matchedPrimary && localMatch != null) {
            map.put(localMatch, new RefListItem(RefName.EMPTY, localMatch, RefType.head, true /*current*/, true/*primary*/, true/*visible*/));
        }
        return new RefMapBuilder(map);
    }

    private RefMapBuilder(@NotNull FileSet map) {
        refMap = map;
    }

    @NotNull
    public FileSet getRefMap() {
        return refMap;
    }

}
