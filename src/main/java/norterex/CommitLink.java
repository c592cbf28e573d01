/*
 * Holds one fixed record linking two branch names: the commits on each side, their parent lists,
 * the change entries, one or two PersonInfo values and a set of flags. The package-private
 * constructor takes every value at once, and afterwards the class only exposes getters. Most
 * object getters re-check for null and throw IllegalStateException rather than return null. List
 * getters hand out read-only views. The first entry drives toString and getFirstEntryRef, so an
 * instance needs at least one entry for those to work.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitLink {

  private final BranchName source;
  private final BranchName target;
  private final TextSource2 sourceCommit;
  /**
   * Stored as the caller's own list, not copied. getExtraEntries wraps it in an unmodifiable view,
   * so later changes the caller makes to the list still show through.
   */
  private final List extraEntries;
  private final List leftParents;
  private final List rightParents;
  private final TextSource2 rightCommit;
  /**
   * Stored by reference like extraEntries and changes, and read through an unmodifiable view.
   * Element 0 is the entry getFirstEntry returns.
   */
  private final List entries;
  private final PersonInfo diffPatch;
  private final List changes;
  private final PersonInfo secondPatch;
  private final boolean firstParentOnly;
  private final TextSource2 mergeBase;
  private final boolean isBinary;
  private final boolean isReversed;
  private final boolean isMergeCommit;
  private final boolean isSigned;
  private final boolean isRoot;
  private final boolean isTruncated;

  /**
   * Parameter order differs from field order. rightCommit comes before sourceCommit, and the flags
   * run isMergeCommit, isSigned, isRoot, isTruncated, isReversed, isBinary, so positional callers
   * must follow this list and not the field list.
   */
  CommitLink(
      @NotNull BranchName source, @NotNull BranchName target,
      @NotNull List leftParents, @NotNull List rightParents,
      @NotNull TextSource2 rightCommit, @NotNull TextSource2 sourceCommit,
      @NotNull List entries, @NotNull PersonInfo diffPatch,
      @Nullable PersonInfo secondPatch, boolean firstParentOnly, TextSource2 mergeBase,
      boolean isMergeCommit, boolean isSigned, boolean isRoot, boolean isTruncated, boolean isReversed, boolean isBinary,
      @NotNull List changes, @NotNull List extraEntries) {

    super();

    this.source = source;
    this.target = target;
    this.firstParentOnly = firstParentOnly;
    this.mergeBase = mergeBase;
    this.extraEntries = extraEntries;

    // Only the two parent lists are copied, so the caller can change its own lists afterwards
    // without affecting this object.
    this.leftParents = new ArrayList(leftParents);
    this.rightParents = new ArrayList(rightParents);
    this.rightCommit = rightCommit;
    this.sourceCommit = sourceCommit;
    this.entries = entries;
    this.diffPatch = diffPatch;
    this.secondPatch = secondPatch;

    this.isMergeCommit = isMergeCommit;
    this.isSigned = isSigned;
    this.isRoot = isRoot;
    this.isTruncated = isTruncated;
    this.isBinary = isBinary;
    this.isReversed = isReversed;

    this.changes = changes;
  }

  @Override
  public String toString() {
    // Builds text such as "[id] main->dev: fix  bug" from first-entry content "fix\r\nbug". Each
    // CR becomes LF and each LF becomes a space, so a CRLF pair yields two spaces. Fails when
    // there are no entries.
    ChangeEntry entry = getFirstEntry();
    return "[" + entry.getChangeId() + "] " + source.refName() + "->" + target.refName() + ": "
        + entry.getFile().getContent().replace("\r", "\n").replace("\n", " ");
  }

  public boolean isMergeCommit() {
    return isMergeCommit;
  }

  public boolean isSigned() {
    return isSigned;
  }

  public boolean isReversed() {
    return isReversed;
  }

  public boolean isBinary() {
    return isBinary;
  }

  @NotNull
  public BranchName getSource() {
    BranchName source = this.source;
    if (source == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return source;
    }
  }

  @NotNull
  public BranchName getTarget() {
    BranchName target = this.target;
    if (target == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return target;
    }
  }

  @NotNull
  public List getLeftParents() {
    // Read-only view over the internal copy, so callers cannot add or remove parents through it.
    List list = Collections.unmodifiableList(this.leftParents);
    if (list == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return list;
    }
  }

  @NotNull
  public List getRightParents() {
    List list = Collections.unmodifiableList(this.rightParents);
    if (list == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return list;
    }
  }

  @NotNull
  public TextSource2 getRightCommit() {
    TextSource2 rightCommit = this.rightCommit;
    if (rightCommit == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return rightCommit;
    }
  }

  @NotNull
  public TextSource2 getSourceCommit() {
    TextSource2 sourceCommit = this.sourceCommit;
    if (sourceCommit == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return sourceCommit;
    }
  }

  @NotNull
  public ChangeEntry getFirstEntry() {
    // get(0) throws IndexOutOfBoundsException on an empty entries list before the null check is
    // reached. The cast fails if element 0 is not a ChangeEntry.
    ChangeEntry entry = (ChangeEntry)this.entries.get(0);
    if (entry == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return entry;
    }
  }

  @NotNull
  public List getEntries() {
    List list = Collections.unmodifiableList(this.entries);
    if (list == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return list;
    }
  }

  @NotNull
  public ChangeId getFirstEntryRef() {
    // Goes through getFirstEntry, so it fails the same way on an empty entries list.
    ChangeId id = this.getFirstEntry().getChangeId();
    if (id == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return id;
    }
  }

  @NotNull
  public PersonInfo getDiffPatch() {
    PersonInfo diffPatch = this.diffPatch;
    if (diffPatch == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return diffPatch;
    }
  }

  @Nullable
  public PersonInfo getSecondPatch() {
    // No null guard here, unlike the other object getters.
    return this.secondPatch;
  }

  @NotNull
  public List getChanges() {
    List list = Collections.unmodifiableList(this.changes);
    if (list == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return list;
    }
  }

  @NotNull
  public List getExtraEntries() {
    List list = Collections.unmodifiableList(this.extraEntries);
    if (list == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return list;
    }
  }

  public boolean isFirstParentOnly() {
    return this.firstParentOnly;
  }

  public boolean isRoot() {
    return this.isRoot;
  }

  public boolean isTruncated() {
    return this.isTruncated;
  }
}
