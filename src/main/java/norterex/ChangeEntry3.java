/*
 * Builds immutable records of one file change between two revision targets, from working-tree or
 * index file nodes, range diff entries, revision-range tasks, or raw commit ids via create. Each
 * factory first maps its own status type to a ChangeKind4 plus display label with one of the three
 * private status helpers. It then picks the compared-against target and path. toPathAndKind later
 * turns those two fields back into a path and revision pair for the other side of the comparison.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeEntry3 {

  /**
   * Dispatches on the context's runtime type. A FileState2 compares INDEX with HEAD when index is
   * true, and WORKING_TREE with INDEX otherwise. Any other context is cast to AbstractRepoNode, so
   * a non-node context throws ClassCastException. It must then be a RangeDiffEntry or a
   * ManagedCallbackTask, or RegistrationException is thrown.
   */
  public static ChangeEntry3 of(@NotNull CommitContext ctx, boolean index, boolean wantSelection) {
    RenameCopyEntry selection = ctx.getSelection();
    UnixPath otherCommit;
    BlockSplit<ChangeKind4, String> status;
    if (ctx instanceof FileState2) {
      FileState2 node = (FileState2)ctx;
      EntryInfo info = node.getMode();
      IndexStatusType fileAttr = info != null ? info.getType() : null;
      ObjectId oid = info != null ? info.getObjectId(true) : null;
      UnixPath commit;
      Object detail;
      if (index) {
        commit = node.getRepoDirectory();
        // Index mode cannot proceed without entry info. The exception message joins the ref name,
        // the file status and the key for diagnosis.
        if (info == null) {
          throw new RegistrationException(node.getLeftRef().getName() + " " + node.getFileStatusType() + " " + node.getKey());
        }
        // Guards against entry info whose type is null, since statusFromRemote needs a concrete
        // index type.
        status = statusFromRemote(Assertions.checkNotNull(fileAttr));
        detail = oid;
      } else {
        commit = node.getRefs();
        // wantSelection acts as the staging flag of statusOf, so an unchanged working file still
        // counts as changed unless its index type is UNCHANGED.
        status = statusOf(wantSelection, node.getFileStatusType(), node.getDetail(), fileAttr);
        // The working-tree side records timestamp, size and object id together, unlike the index
        // side, which keeps only the object id.
        detail = new AttributeResult(node.getTimestamp(), node.getSize(), oid);
      }
      RevisionTarget position = index ? RevisionTarget.INDEX : RevisionTarget.WORKING_TREE;
      RevisionTarget otherPosition = index ? RevisionTarget.HEAD : RevisionTarget.INDEX;
      ChangeKind4 kind = status.getFirst();
      // For an added file the other side's path comes from the rename/copy selection, and is null
      // when there is none. Other kinds compare against the node's repo directory path.
      otherCommit = kind == ChangeKind4.ADDED
                         ? selection != null ? selection.getPath() : null
                         : node.getRepoDirectory();
      java.io.File file = node.getPath().getFile();
      return new ChangeEntry3(
        ctx.getContext(),
        commit,
        node.getHistory(),
        position,
        kind,
        status.getSecond(),
        null,
        otherPosition,
        otherCommit,
        true,
        file,
        new BlockSplit<Object, Object>(file, detail));
    } else {
      UnixPath commit = ctx.getRefs();
      AbstractRepoNode diff = (AbstractRepoNode)ctx;
      status = statusFromDiff(diff.getFileStatus());
      ChangeKind4 kind = status.getFirst();
      // Without a rename/copy selection the other side uses the entry's own path.
      otherCommit = selection != null ? selection.getPath() : commit;
      RepositoryRoot buildCtx = ctx.getContext();
      if (ctx instanceof RangeDiffEntry) {
        RangeDiffEntry diffNode = (RangeDiffEntry)ctx;
        List<TextSource2> sources = diffNode.getSources();
        TextSource2 source = sources.size() > 0 ? sources.get(0) : null;
        RevisionRange revisionRange = diffNode.getRange();
        RevisionTarget oldRevision = revisionRange.getFrom();
        RevisionTarget selectedRevision = revisionRange.getTo();
        SourcedPath detail;
        RevisionTarget value;
        boolean invert;
        // With an explicit "to" target, that target is the comparison side and must be a
        // CommitRevisionTarget, or the cast fails. Otherwise the first source commit is used with
        // invert set to true. No SourcedPath is made for ADDED entries, because nothing existed
        // before.
        if (selectedRevision != null) {
          value = selectedRevision;
          detail = new SourcedPath(((CommitRevisionTarget)selectedRevision).getTarget(), otherCommit);
          invert = false;
        } else {
          value = source != null ? RevisionTarget.fromCommit(source) : null;
          detail = source != null && kind != ChangeKind4.ADDED
                   ? new SourcedPath(source, otherCommit) : null;
          invert = true;
        }
        RevisionRange range = diffNode.getRange();
        return new ChangeEntry3(
          buildCtx,
          commit,
          diff.getKind(),
          oldRevision,
          kind,
          status.getSecond(),
          new RefPair(diffNode.getFirstRef(), diffNode.getSecondRef(), detail),
          value,
          otherCommit,
          invert,
          range,
          range
        );
      } else if (ctx instanceof ManagedCallbackTask) {
        RevisionRange range = ((ManagedCallbackTask)ctx).getCallback();
        RevisionTarget oldRevision = range.getFrom();
        // Task ranges must carry a "to" target; a null one fails the check here.
        RevisionTarget target = Assertions.checkNotNull(range.getTo());
        return new ChangeEntry3(
          buildCtx,
          commit,
          diff.getKind(),
          oldRevision,
          kind,
          status.getSecond(),
          null,
          target,
          otherCommit,
          false,
          range,
          range
        );
      }
      // Reached for any AbstractRepoNode that is neither a RangeDiffEntry nor a
      // ManagedCallbackTask.
      throw new RegistrationException();
    }
  }

  /**
   * The change commit is this entry's target, and the first source is the comparison side. With no
   * sources, otherKind is null and toPathAndKind returns null. The left SourcedPath uses baseRef,
   * falling back to commit, and is omitted for ADDED or when there are no sources.
   */
  public static ChangeEntry3 create(@NotNull RepositoryRoot repository, @NotNull UnixPath commit, @Nullable UnixPath baseRef, @NotNull EntryKind source, @NotNull TextSource2 change, @NotNull List<TextSource2> sources, @NotNull ChangeKind4 kind, @NotNull String shortName) {
    TextSource2 alternate = sources.size() > 0 ? sources.get(0) : null;
    SourcedPath leftCommit = alternate != null && kind != ChangeKind4.ADDED
                                ? new SourcedPath(alternate, baseRef != null ? baseRef : commit) : null;
    RefPair detail = new RefPair(change, change, leftCommit);
    return new ChangeEntry3(
      repository,
      commit,
      source,
      RevisionTarget.fromCommit(change),
      kind,
      shortName,
      detail,
      sources.size() > 0 ? RevisionTarget.fromCommit(sources.get(0)) : null,
      baseRef,
      true,
      change,
      change
    );
  }

  @Nullable
  public static BlockSplit<UnixPath,RevisionTarget> toPathAndKind(@NotNull ChangeEntry3 treeEntryContext) {
    // A null return means there is no other side to compare against.
    if (treeEntryContext.otherKind == null) {
      return null;
    }
    UnixPath otherCommit = treeEntryContext.otherCommit;
    // Example: an entry at a.txt with no other path yields the pair (a.txt, otherKind).
    UnixPath repoCommit = otherCommit != null ? otherCommit : treeEntryContext.commit;
    return new BlockSplit<UnixPath, RevisionTarget>(repoCommit, treeEntryContext.otherKind);
  }

  @NotNull private final RepositoryRoot owner;
  @NotNull private final UnixPath commit;
  @NotNull private final EntryKind source;
  @NotNull private final RevisionTarget kind;
  @NotNull private final ChangeKind4 status;
  @NotNull private final String path;
  @Nullable private final RefPair detail;
  @Nullable private final RevisionTarget otherKind;
  @Nullable private final UnixPath otherCommit;
  /**
   * Holds the constructor's swap argument: true from create and file-state entries, false from
   * callback tasks, and set by the target choice for range diffs.
   */
  private final boolean binary;
  /**
   * Holds the file, the range, or the change commit, depending on the factory.
   */
  @NotNull private final Object primary;
  @NotNull private final Object secondary;

  private ChangeEntry3(@NotNull RepositoryRoot owner, @NotNull UnixPath commit, @NotNull EntryKind source, @NotNull RevisionTarget target, @NotNull ChangeKind4 status, @NotNull String path, @Nullable RefPair detail, @Nullable RevisionTarget diffTo, @Nullable UnixPath otherCommit, boolean swap, @NotNull Object compareTo, @NotNull Object combinedInfo) {
    this.owner = owner;
    this.commit = commit;
    this.source = source;
    this.kind = target;
    this.status = status;
    this.path = path;
    this.detail = detail;
    this.otherKind = diffTo;
    this.otherCommit = otherCommit;
    this.binary = swap;
    this.primary = compareTo;
    this.secondary = combinedInfo;
  }

  public String toString() {
    return commit.getPath();
  }

  private static BlockSplit<ChangeKind4, String> statusOf(final boolean staging, @Nullable final FileStatusType detail, @Nullable final SubmoduleStatusType type, @Nullable final IndexStatusType state) {
    // Exactly one of file status and submodule status must be non-null.
    Assertions.check((detail != null) ^ (type != null));
    ChangeKind4 changeKind;

    // Example: a file with an unchanged-kind status and staging true, but index type ADDED, is not
    // unchanged. Its detail is not ADDED, so it falls through to MODIFIED.
    boolean committed = (detail == null || FileStatusType.isUnchangedKind(detail))
                        && (type == null || SubmoduleStatusType.isIgnorable(type, true))
                        && (!staging || state == IndexStatusType.UNCHANGED);
    if (committed) {
      changeKind = ChangeKind4.UNCHANGED;
    } else if (detail == FileStatusType.ADDED || type == SubmoduleStatusType.ADDED) {
      changeKind = ChangeKind4.ADDED;
    } else if (detail == FileStatusType.DELETED || type == SubmoduleStatusType.DELETED) {
      changeKind = ChangeKind4.DELETED;
    } else {
      changeKind = ChangeKind4.MODIFIED;
    }
    // The submodule label wins when a submodule type is present.
    return new BlockSplit<ChangeKind4, String>(changeKind, type != null ? type.getLabel() : Assertions.checkNotNull(detail).getLabel());
  }

  /**
   * Any index type not listed, null included, throws before getLabel is reached.
   */
  private static BlockSplit<ChangeKind4,String> statusFromRemote(IndexStatusType type) {
    ChangeKind4 changeKind;
    if (type == IndexStatusType.INTENT_TO_ADD) {
      changeKind = ChangeKind4.ADDED;
    } else if (type == IndexStatusType.CONFLICTED) {
      changeKind = ChangeKind4.MODIFIED;
    } else if (type == IndexStatusType.ADDED) {
      changeKind = ChangeKind4.ADDED;
    } else if (type == IndexStatusType.MODIFIED) {
      changeKind = ChangeKind4.MODIFIED;
    } else if (type == IndexStatusType.REMOVED) {
      changeKind = ChangeKind4.DELETED;
    } else if (type == IndexStatusType.UNCHANGED) {
      changeKind = ChangeKind4.UNCHANGED;
    } else {
      throw new RegistrationException();
    }
    return new BlockSplit<ChangeKind4, String>(changeKind, type.getLabel());
  }

  /**
   * Copies count as ADDED. Both REMOVED and RENAMED yield MODIFIED with the label Renamed, and NEW
   * yields UNCHANGED. Any other value, null included, becomes MODIFIED.
   */
  private static BlockSplit<ChangeKind4, String> statusFromDiff(DiffChangeType diffType) {
    ChangeKind4 status;
    String label;
    if (diffType == DiffChangeType.ADDED) {
      status = ChangeKind4.ADDED;
      label = "Added";
    } else if (diffType == DiffChangeType.COPIED) {
      status = ChangeKind4.ADDED;
      label = "Copied";
    } else if (diffType == DiffChangeType.DELETED) {
      status = ChangeKind4.DELETED;
      label = "Deleted";
    } else if (diffType == DiffChangeType.REMOVED) {
      status = ChangeKind4.MODIFIED;
      label = "Renamed";
    } else if (diffType == DiffChangeType.RENAMED) {
      status = ChangeKind4.MODIFIED;
      label = "Renamed";
    } else if (diffType == DiffChangeType.NEW) {
      status = ChangeKind4.UNCHANGED;
      label = "Unchanged";
    } else {
      status = ChangeKind4.MODIFIED;
      label = "Modified";
    }
    return new BlockSplit<ChangeKind4, String>(status, label);
  }

  @NotNull
  public RepositoryRoot getOwner() {
    return owner;
  }

  @NotNull
  public UnixPath getCommit() {
    return commit;
  }

  @Nullable
  public RefPair getDetail() {
    return detail;
  }

  @NotNull
  public EntryKind getSource() {
    return source;
  }

  @NotNull
  public String getPath() {
    return path;
  }

  @NotNull
  public RevisionTarget getKind() {
    return kind;
  }

  @NotNull
  public ChangeKind4 getStatus() {
    return status;
  }

  @Nullable
  public RevisionTarget getOtherKind() {
    return otherKind;
  }

  @Nullable
  public UnixPath getOtherCommit() {
    return otherCommit;
  }

  public boolean isBinary() {
    return binary;
  }

  @NotNull
  public Object getPrimary() {
    return primary;
  }

  @NotNull
  public Object getSecondary() {
    return secondary;
  }
}
