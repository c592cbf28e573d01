/*
 * Runs the sgbranches command over a ChannelHandler and parses its delimited output into lists of
 * branches, tags and bookmarks, plus the current branch and the active bookmark. load reads the
 * output sections in a fixed order. It first collects the head hashes, which later decide whether
 * the active bookmark is live, meaning it points at a head. The private constructor only stores
 * what load built, and callers then read through unmodifiable views or the linear find methods.
 * The static getters accept a null list, so callers can query a list that may not have loaded.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the branches, tags and bookmarks of a repository.
 */
public class BranchList {
  @NotNull
  private final List<BranchInfo> branches;
  @Nullable
  private final RefName currentBranch;
  @NotNull
  private final List<TagInfo> tags;
  @NotNull
  private final List<BookmarkInfo> bookmarks;
  @Nullable
  private final RefName activeBookmark;
  @Nullable
  private final RefName liveBookmark;


  /**
   * Returns the current branch.
   */
  @Nullable
  public static RefName getCurrentBranch(@Nullable BranchList branchList) {
    // A null list gives null, just as a list with no current branch does.
    return branchList != null ? branchList.currentBranch : null;
  }


  /**
   * Returns the live bookmark of the given list or null if there is none.
   */
  @Nullable
  public static RefName getLiveBookmark(@Nullable BranchList branchList) {
    return branchList != null ? branchList.liveBookmark : null;
  }


  /**
   * Queries a list of all branches.
   *
   * @param channel         Channel to communicate with text execution.
   */
  public static BranchList load(@NotNull ChannelHandler channel) {
    HgCommand cmd = new HgCommand("sgbranches", channel);
    cmd.addExtensionConfig("sgbranches");
    // The output sections are read in this order: heads, currentbranch, branches, tags,
    // activebookmark, bookmarks.
    return (BranchList) cmd.query(new StreamFunction() {
      public BranchList run(DelimitedReader reader) throws IOException {
        // Hashes of all heads, kept only to test below whether the active bookmark points at one
        // of them.
        Set<TextSource2> headHashes = new HashSet<TextSource2>();

        reader.expect("heads", true);
        int numHeads = reader.readInt();
        for (int i = 0; i < numHeads; ++i) {
          headHashes.add(Assertions.checkNotNull(reader.readHash()));
        }


        reader.expect("currentbranch", true);
        String currentName = TextUtils.trimToNull(reader.readWord());
        RefName currentBranch = currentName != null ? new RefName(currentName) : null;

        List<BranchInfo> branches = new ArrayList<BranchInfo>();
        List<TagInfo> tags = new ArrayList<TagInfo>();

        reader.expect("branches", true);
        int branchCount = reader.readInt();
        for (int i = 0; i < branchCount; ++i) {
          RefName name = new RefName(reader.readWord());
          int headCount = reader.readInt();
          int branchNumber = reader.readInt();
          List<BranchHead> heads = new ArrayList<BranchHead>();
          boolean hasOpen = false;
          boolean hasClosed = false;
          boolean hasActive = false;
          boolean hasInactive = false;
          int openRev = -1;
          int closedRev = -1;
          // Each head record is revision, hash, a closed word, an inactive word and a number; any
          // word other than closed or inactive counts as open or active.
          for (int j = 0; j < headCount; ++j) {
            int headRevision = reader.readInt();
            TextSource2 hash = Assertions.checkNotNull(reader.readHash());
            boolean closed = "closed".equals(reader.readWord());
            boolean inactive = "inactive".equals(reader.readWord());
            int headNumber = reader.readInt();
            heads.add(new BranchHead(hash, headRevision, inactive, closed, headNumber));

            // Records which states occur among this branch's heads, and the highest revision seen
            // for open heads and for closed heads.
            hasOpen |= !closed;
            hasClosed |= closed;
            hasActive |= !inactive;
            hasInactive |= inactive;
            if (closed) {
              closedRev = Math.max(closedRev, headRevision);
            } else {
              openRev = Math.max(openRev, headRevision);
            }
          }

          // Closed and inactive become null when the heads disagree, and otherwise take the shared
          // value. For example, one closed and one open head give null, two closed heads give
          // true, and no heads give false. The revision is the highest open head, else the highest
          // closed head, else -1.
          branches.add(new BranchInfo(name,
                                  !hasOpen || !hasClosed ? hasClosed : null,
                                  !hasActive || !hasInactive ? hasInactive : null,
                                  openRev >= 0 ? openRev : closedRev,
                                  branchNumber,
                                  heads));
        }

        reader.expect("tags", true);
        int tagCount = reader.readInt();
        for (int i = 0; i < tagCount; ++i) {
          RefName name = new RefName(reader.readWord());
          int tagRevision = reader.readInt();
          TextSource2 hash = Assertions.checkNotNull(reader.readHash());
          // Any word other than local marks the tag as not local.
          boolean local = "local".equals(reader.readWord());

          tags.add(new TagInfo(name, hash, local, tagRevision));
        }

        reader.expect("activebookmark", true);
        List<BookmarkInfo> bookmarks = new ArrayList<BookmarkInfo>();
        String activeName = TextUtils.emptyToNull(reader.readWord());

        RefName activeBookmark = activeName != null ? new RefName(activeName) : null;
        RefName liveBookmark = null;

        reader.expect("bookmarks", true);
        int bookmarkCount = reader.readInt();
        for (int i = 0; i < bookmarkCount; ++i) {
          RefName name = new RefName(reader.readWord());
          // This value is read and discarded so the following fields are read from the right
          // position.
          reader.readInt();
          TextSource2 hash  = reader.readHash();
          int bookmarkNumber = reader.readInt();

          bookmarks.add(new BookmarkInfo(name, hash, bookmarkNumber));
          // A bookmark is live only if it is the active one and its hash is among the heads
          // collected first.
          if (name.equals(activeBookmark) && headHashes.contains(hash)) {
            liveBookmark = activeBookmark;
          }
        }

        return new BranchList(branches, currentBranch, tags, bookmarks, activeBookmark, liveBookmark);
      }
    });
  }

  private BranchList(@NotNull List<BranchInfo> branches, @Nullable RefName currentBranch, @NotNull List<TagInfo> tags, @NotNull List<BookmarkInfo> bookmarks, @Nullable RefName activeBookmark, @Nullable RefName liveBookmark) {
    this.branches = branches;
    this.currentBranch = currentBranch;
    this.tags = tags;
    this.bookmarks = bookmarks;
    this.activeBookmark = activeBookmark;
    this.liveBookmark = liveBookmark;
  }


  /**
   * Returns a list of all branches.
   */
  @NotNull
  public List<BranchInfo> getBranches() {
    // Returns a read-only view rather than a copy; nothing in this class changes the list after
    // load.
    return Collections.unmodifiableList(branches);
  }


  /**
   * Returns a list of all tags.
   */
  @NotNull
  public List<TagInfo> getTags() {
    return Collections.unmodifiableList(tags);
  }


  /**
   * Finds the branch with the given name.
   *
   * @return The branch with the given name or null if no such branch exists.
   */
  @Nullable
  public BranchInfo findBranch(@NotNull RefName name) {
    // Linear scan; if a name repeats, the first matching branch is returned.
    for (final BranchInfo branch : branches) {
      if (name.equals(branch.getName())) return branch;
    }
    return null;
  }


  /**
   * Returns all Mercurial bookmarks of the repository.
   */
  @NotNull
  public List<BookmarkInfo> getBookmarks() {
    return Collections.unmodifiableList(bookmarks);
  }


  /**
   * Returns the name of the bookmark currently activated.
   */
  @Nullable
  public RefName getActiveBookmark() {
    return activeBookmark;
  }


  /**
   * Returns the name of the live bookmark currently active (the active bookmark points to a head revision).
   */
  @Nullable
  public RefName getLiveBookmark() {
    return liveBookmark;
  }


  /**
   * Finds the bookmark with the given name.
   *
   * @return The bookmark with the given name or null if no such bookmark exists.
   */
  @Nullable
  public BookmarkInfo findBookmark(@NotNull RefName name) {
    // Linear scan; if a name repeats, the first matching bookmark is returned.
    for (final BookmarkInfo bookmark : bookmarks) {
      if (name.equals(bookmark.getName())) return bookmark;
    }
    return null;
  }
}
