/*
 * Holds one snapshot of what is selected in the branch view: the repository and its ref set,
 * separate lists for branches, tags, commits, heads, stashes, marked items and groups, and a set
 * of boolean flags, all in final fields. The constructor checks how the repository, ref set and
 * branches fit together, and it precomputes two flags from the remote-tracking state of the
 * branches. The query methods count list entries, pick a single entry through
 * CollectionUtils.findSingle, or return read-only views. EMPTY is a shared instance with no
 * repository, empty lists and every flag false.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchSelectionState
{
  @NotNull
  public static final BranchSelectionState EMPTY;
  @Nullable
  private final RepositoryRoot repo;
  @NotNull
  private final List<RefItem> branches;
  @NotNull
  private final RefList refs;
  @NotNull
  private final List<RefItem> tags;
  @NotNull
  private final List<CommitInfo> commits;
  @NotNull
  private final List<RemoteUrlEntry> heads;
  @NotNull
  private final List<StashItem> stashes;
  @NotNull
  private final List<MarkedItem> markedItems;
  @NotNull
  private final List<GroupItem> groups;
  /**
   * Set by the constructor: true when at least one selected branch is not remote-tracking.
   */
  private final boolean unmatched;
  /**
   * Set by the constructor: true when at least one selected branch is remote-tracking.
   */
  private final boolean mixedBranches;
  private final boolean isCompact;
  private final boolean isDetached;
  private final boolean isFlagged;
  /**
   * Read only by soleBranch; it has no getter.
   */
  private final boolean isSpecial;
  private final boolean isGrouped;
  private final boolean isHidden;
  private final boolean isLocked;
  private final boolean isPinned;
  @Nullable
  private final RefRepository branchSet;

  public BranchSelectionState( @Nullable final RepositoryRoot repo, @NotNull final List<RefItem> branches, @Nullable final RefRepository branchSet,
                               @NotNull final RefList refs, @NotNull final List<RefItem> tags, @NotNull final List<CommitInfo> commits,
                               @NotNull final List<RemoteUrlEntry> heads, @NotNull final List<StashItem> stashes, @NotNull final List<MarkedItem> markedItems,
                               @NotNull final List<GroupItem> groups, final boolean isCompact, final boolean isDetached, final boolean isFlagged,
                               final boolean isSpecial, final boolean isGrouped, final boolean isHidden, final boolean isLocked, final boolean isPinned )
  {
    this.isLocked = isLocked;
    this.isPinned = isPinned;
    // A non-empty branch list needs a repository, and a repository needs a ref set, so
    // getBranchSet is non-null whenever getRepo is.
    Assertions.check( branches.size() == 0 || repo != null );
    Assertions.check( repo == null || branchSet != null );
    this.repo = repo;
    this.branches = branches;
    this.branchSet = branchSet;
    this.refs = refs;
    this.tags = tags;
    this.commits = commits;
    this.heads = heads;
    this.stashes = stashes;
    this.markedItems = markedItems;
    this.groups = groups;
    this.isCompact = isCompact;
    this.isDetached = isDetached;
    this.isFlagged = isFlagged;
    this.isSpecial = isSpecial;
    this.isGrouped = isGrouped;
    this.isHidden = isHidden;
    boolean hasTracked = false;
    boolean hasNoTracked = false;
    // A single pass over all branches, using isRemoteTracking(true). For example, one tracked and
    // one untracked branch set both flags, while an empty list leaves both false.
    for( final RefItem item : branches ) {
      final boolean isTracked = item.getBranch().isRemoteTracking( true );
      hasTracked |= isTracked;
      hasNoTracked |= !isTracked;
    }
    this.mixedBranches = hasTracked;
    this.unmatched = hasNoTracked;
  }

  @Nullable
  public RepositoryRoot getRepo()
  {
    return this.repo;
  }

  @NotNull
  public RepositoryRoot requireRepo()
  {
    return this.repo;
  }

  @NotNull
  public RefRepository getBranchSet()
  {
    return this.branchSet;
  }

  public boolean hasSingleBranch()
  {
    return this.branches.size() == 1;
  }

  @Nullable
  public RefItem firstBranch()
  {
    return CollectionUtils.findSingle( this.branches );
  }

  @NotNull
  public RefItem requireFirstBranch()
  {
    final RefItem branch = Assertions.checkNotNull( this.firstBranch() );
    return branch;
  }

  public List<RefItem> getBranches()
  {
    // A read-only view backed by the stored list, not a copy; the cast only widens the element
    // type for unmodifiableList.
    return Collections.unmodifiableList( (List<? extends RefItem>) this.branches );
  }

  @NotNull
  public RefList getRefs()
  {
    return this.refs;
  }

  public boolean hasUnmatched()
  {
    return this.unmatched;
  }

  public boolean hasBranches()
  {
    return this.branches.size() > 0;
  }

  public boolean hasMixedBranches()
  {
    return this.mixedBranches;
  }

  public boolean hasSingleTag()
  {
    return this.tags.size() == 1;
  }

  @Nullable
  public RefItem firstTag()
  {
    return CollectionUtils.findSingle( this.tags );
  }

  @NotNull
  public RefItem requireFirstTag()
  {
    final RefItem branch = Assertions.checkNotNull( this.firstTag() );
    return branch;
  }

  public List<RefItem> getTags()
  {
    return Collections.unmodifiableList( (List<? extends RefItem>) this.tags );
  }

  public boolean hasTags()
  {
    return this.tags.size() > 0;
  }

  /**
   * hasSingleRemote, firstRemote and hasRemotes all read the commits list.
   */
  public boolean hasSingleRemote()
  {
    return this.commits.size() == 1;
  }

  @Nullable
  public CommitInfo firstRemote()
  {
    return CollectionUtils.findSingle( this.commits );
  }

  public boolean hasRemotes()
  {
    return this.commits.size() > 0;
  }

  /**
   * Returns nullCase when findSingle yields no head, and null when the head's kind is not allowed.
   * For example, selectHead(fallback, false, true) with one Git head returns null.
   */
  @Nullable
  public RemoteUrlEntry selectHead( @Nullable final RemoteUrlEntry nullCase, final boolean allowGit, final boolean allowSvn )
  {
    final RemoteUrlEntry head = CollectionUtils.findSingle( this.heads );
    if( head == null ) {
      return nullCase;
    }
    if( head.isGitEntry() && !allowGit ) {
      return null;
    }
    if( head.isSvnEntry() && !allowSvn ) {
      return null;
    }
    return head;
  }

  public boolean hasHeads()
  {
    return this.heads.size() > 0;
  }

  /**
   * hasSingleCommit, firstCommit, hasEntries and getCommits read the stashes list; hasCommits,
   * hasSingleEntry and firstEntry read markedItems.
   */
  public boolean hasSingleCommit()
  {
    return this.stashes.size() == 1;
  }

  @Nullable
  public StashItem firstCommit()
  {
    return CollectionUtils.findSingle( this.stashes );
  }

  public boolean hasCommits()
  {
    return this.markedItems.size() > 0;
  }

  public boolean hasSingleEntry()
  {
    return this.markedItems.size() == 1;
  }

  @Nullable
  public MarkedItem firstEntry()
  {
    return CollectionUtils.findSingle( this.markedItems );
  }

  @Nullable
  public RemoteUrlEntry firstHead()
  {
    return CollectionUtils.findSingle( this.heads );
  }

  public boolean hasEntries()
  {
    return this.stashes.size() > 0;
  }

  public List<StashItem> getCommits()
  {
    return Collections.unmodifiableList( (List<? extends StashItem>) this.stashes );
  }

  public boolean hasGroups()
  {
    return this.groups.size() > 0;
  }

  /**
   * The items of the groups list, which holds the selected refs that are neither local nor
   * remote branches.
   */
  public List<GroupItem> getSelectedRefItems()
  {
    return Collections.unmodifiableList( this.groups );
  }

  /**
   * The branches and the tags lists together, in that order, as a new list.
   */
  public List<TreeItem2> getItems()
  {
    // A fresh list on each call, so callers may change it without touching the stored lists.
    final List<TreeItem2> items = new ArrayList<>( this.branches );
    items.addAll( this.tags );
    return items;
  }

  /**
   * True when more than one item is selected, counted over all lists.
   */
  public boolean isMultiSelection()
  {
    // For example, one branch plus one stash gives 2, so true; a single tag alone gives 1, so
    // false.
    final int count = this.branches.size() + this.tags.size() + this.commits.size() + this.heads.size() + this.stashes.size() +
                      this.markedItems.size() + this.groups.size();
    return count > 1;
  }

  public boolean isCompact()
  {
    return this.isCompact;
  }

  public boolean isDetached()
  {
    return this.isDetached;
  }

  public boolean isFlagged()
  {
    return this.isFlagged;
  }

  public boolean isGrouped()
  {
    return this.isGrouped;
  }

  public boolean isHidden()
  {
    return this.isHidden;
  }

  public boolean isLocked()
  {
    return this.isLocked;
  }

  public boolean isPinned()
  {
    return this.isPinned;
  }

  @Nullable
  public BranchName soleBranch()
  {
    // A name is returned only when none of the flags except isCompact is set, every list other
    // than branches and tags is empty, and those two together hold exactly one item.
    if( !this.isDetached && !this.isFlagged && !this.isSpecial && !this.isGrouped && !this.isHidden && !this.isLocked && !this.isPinned && this.heads.size() <= 0 && this.stashes.size() <= 0 && this.commits.size() <= 0 && this.markedItems.size() <= 0 && this.groups.size() <= 0 && this.branches.size() + this.tags.size() == 1 ) {
      RefItem item = CollectionUtils.findSingle( this.branches );
      if( item == null ) {
        // Falls back to the tags list when findSingle finds no branch, which covers a selection of
        // one tag.
        item = CollectionUtils.findSingle( this.tags );
      }
      return ( item != null ) ? item.getBranch() : null;
    }
    return null;
  }

  static {
    // The null repository and null ref set pass the constructor checks only because the branches
    // list is empty.
    EMPTY = new BranchSelectionState( null, Collections.emptyList(), null, new RefList( Collections.emptyList() ), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), false, false, false, false, false, false, false, false );
  }
}
