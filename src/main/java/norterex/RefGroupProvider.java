/*
 * Works out the graph roots for a ref view, sorts each repository ref into a category, and turns
 * selected refs back into the keys indexed for them. buildRootSet, updateAnchors and collectRoots
 * are the GraphRootManager hooks; each casts its IndexedValue2 to GraphSource and hands off to
 * computeVisibleRefs, collectRefs or resolveRefs. collectRefs fills a RefIndex, and resolveRefs
 * later reads that same index. The HEAD handle goes under HEAD. Branch refs go under local
 * branches, bookmarks under bookmarks, and branch head refs under closed or local branches
 * depending on the closed heads in the current branch list.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RefGroupProvider extends GraphRootManager {

    public RefGroupProvider() {
        super(Collections.emptySet());
    }

    @NotNull
    protected NodeSet computeVisibleRefs(@NotNull GraphSource state, LogRootSettings options) {
        Set refs = new HashSet<>();
        NodeSet roots = collectNodes(createState(state), options.getBaseRoots());
        refs.addAll(roots.getKeys());
        // HEAD is added every time, so the visible set holds it even when the base roots give no
        // keys.
        refs.add(RefCategory.HEAD);
        return NodeSet.of(refs);
    }

    protected void collectRefs(@NotNull GraphSource entries, @NotNull RefIndex menuBuilder) {
        TextSource2 head = entries.getHandle();
        // With no HEAD handle, no HEAD entry is written to the index.
        if (head != null) {
            menuBuilder.put(RefCategory.HEAD, head, RefName.EMPTY, true);
        }

        FileSet<NodeKey, TextSource2> retreatedBranchHeads = entries.getNodes();

        // Collects the target commit of each closed head across all branches; the BranchHeadRef
        // case below looks commits up in this set.
        Set closedBranchLists = new HashSet();
        BranchList branchList = entries.getCurrentRef();
        // With no current branch list the set stays empty, so each BranchHeadRef falls into
        // LOCAL_BRANCHES.
        if (branchList != null) {
            for (BranchInfo branchInfo : branchList.getBranches()) {
                for (BranchHead branchHead : branchInfo.getHeads()) {
                    if (branchHead.isClosed()) {
                        closedBranchLists.add(branchHead.getTarget());
                    }
                }
            }
        }

        for (NodeKey entryKey : retreatedBranchHeads.keySet()) {
            RefCategory category;
            RefName groupName;
            if (entryKey instanceof BranchRef2) {
                category = RefCategory.LOCAL_BRANCHES;
                BranchRef2 branchRef = (BranchRef2) entryKey;
                groupName = branchRef.getBranch();
            } else if (entryKey instanceof BranchHeadRef) {
                BranchHeadRef branchHeadRef = (BranchHeadRef) entryKey;
                TextSource2 headCommit = branchHeadRef.getHead();
                if (closedBranchLists.contains(headCommit)) {
                    category = RefCategory.CLOSED_BRANCHES;
                } else {
                    category = RefCategory.LOCAL_BRANCHES;
                }
                // Branch heads carry no group name, unlike branch and bookmark refs.
                groupName = null;
            } else if (entryKey instanceof BookmarkRef) {
                category = RefCategory.BOOKMARKS;
                BookmarkRef bookmarkRef = (BookmarkRef) entryKey;
                groupName = bookmarkRef.getBranch();
            } else {
                // Any other key type stops the loop with an exception, after earlier keys have
                // already been written to the index.
                throw new AppException();
            }

            Set<TextSource2> branchNodes = retreatedBranchHeads.get(entryKey);
            // One indexed entry per commit in the key's set, all under the same category and group
            // name.
            for (TextSource2 branchHead : branchNodes) {
                menuBuilder.putWithParent(entryKey, branchHead, category, true, groupName);
            }
        }
    }

    @NotNull
    public Set resolveRefs(@NotNull NodeSet refs, @NotNull GraphSource source, @NotNull RefIndex menuBuilder) {
        Set roots = new HashSet<>();
        for (NodeKey ref : refs.getKeys()) {
            // Unions the indexed keys of every selected ref; overlaps collapse in the HashSet, and
            // an empty selection gives an empty set.
            roots.addAll(menuBuilder.getKeys(ref));
        }
        return roots;
    }

    public boolean hasHead() {
        return getValue().getKeys().contains(RefCategory.HEAD);
    }

    public boolean hasSelection() {
        return !getValue().getKeys().isEmpty();
    }

    @Override
    @NotNull
    protected NodeSet buildRootSet(@NotNull IndexedValue2 entities, LogRootSettings options) {
        // A value that is not a GraphSource fails this cast with ClassCastException.
        return computeVisibleRefs((GraphSource) entities, options);
    }

    @Override
    protected void updateAnchors(@NotNull IndexedValue2 value, @NotNull RefIndex menuBuilder) {
        collectRefs((GraphSource) value, menuBuilder);
    }

    @Override
    @NotNull
    public Set collectRoots(@NotNull NodeSet refs, @NotNull IndexedValue2 value, @NotNull RefIndex menuBuilder) {
        return resolveRefs(refs, (GraphSource) value, menuBuilder);
    }
}
