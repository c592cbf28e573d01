/*
 * Immutable model entry for one item under a repository node. It holds either a file status or a
 * submodule status, plus index entry info, lock state, an optional reference key and timestamps.
 * RefreshVisitor, SubmoduleCollector and RepoModel read it through the ProjectFlagged getters to
 * decide pruning, flags and which submodules to scan. Derived getters such as getKey, getExtra and
 * getFileStatusType return null when their source field is null.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StatusEntryNode extends AbstractProjectNode implements ProjectFlagged {
	private final EntryInfo status;
	private final StatusFlags mergeInfo;
	private final SubmoduleStatusType trackInfo;
	private final LfsLockState selection;
	private final RefKey key;
	private final boolean removable;
	private final boolean bare;
	private final long timestamp;
	private final long lastModified;

	public StatusEntryNode(UnixPath path, UnixPath ref, UnixPath status, UnixPath name, NodeContext context, @Nullable EntryInfo mode, @Nullable StatusFlags pathE, @Nullable SubmoduleStatusType pathF, @NotNull LfsLockState hasChanges, @Nullable RefKey isMissing, boolean isModified, boolean description, long flags, long isOversize, int type) {
		super(path, ref, status, name, context, type);

		// exactly one of file status and submodule status must be given
		if (pathE != null == (pathF != null)) {
			// The message shows each value's text or <null>; passing both as null gives
			// "<null>,<null>".
			throw new InconsistencyException((pathE != null ? String.valueOf(pathE.getType()) : "<null>") + "," + (pathF != null ? String.valueOf(pathF) : "<null>"));
		}

		// A reference key must match this entry's status path: its from path when shallow, its to
		// path otherwise.
		Assertions.check(isMissing == null || isMissing.isShallow() && status.equals(isMissing.getFrom()) || !isMissing.isShallow() && status.equals(isMissing.getTo()));

		this.status = mode;
		this.mergeInfo = pathE;
		this.trackInfo = pathF;
		this.selection = hasChanges;
		this.removable = isModified;
		this.bare = description;
		this.key = isMissing;
		// The timestamp is kept only when isModified is true; otherwise it is stored as -1.
		this.timestamp = isModified ? flags : -1L;
		this.lastModified = isOversize;
	}

	/**
	 * The node's path in the model tree.
	 */
	@Override
	public UnixPath getRepoFile() {
		return getModelPath();
	}

	@Override
	public boolean isChecked() {
		return this.removable;
	}

	@Override
	public boolean isFlagged() {
		return this.bare;
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	@Nullable
	@Override
	public Date getLastModified() {
		// A stored value of zero or less yields null instead of a Date, so 0 means that no time is
		// known.
		return this.lastModified > 0L ? new Date(this.lastModified) : null;
	}

	@Override
	public EntryInfo getMode() {
		return this.status;
	}

	@Nullable
	@Override
	public IndexStatusType getKey() {
		// A null mode gives null here, which RepoModel.isStatusVisible treats as not visible.
		return this.status != null ? this.status.getType() : null;
	}

	@Nullable
	@Override
	public IndexStage getExtra() {
		return this.status != null ? this.status.getConflictType() : null;
	}

	@Nullable
	@Override
	public StatusFlags getKind() {
		return this.mergeInfo;
	}

	@Nullable
	@Override
	public FileStatusType getFileStatusType() {
		return this.mergeInfo != null ? this.mergeInfo.getType() : null;
	}

	@Nullable
	@Override
	public SubmoduleStatusType getDetail() {
		// Non-null only for submodule entries; SubmoduleCollector uses it to pick them out.
		return this.trackInfo;
	}

	@NotNull
	@Override
	public LfsLockState getLockState() {
		LfsLockState selection = this.selection;
		if (selection == null) {
			 {
				 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
			}
		} else {
			return selection;
		}
	}

	@Nullable
	@Override
	public RefKey getSource() {
		return this.key;
	}

	@NotNull
	@Override
	public KeyedSource getPath() {
		// Backed by the project info of the superclass.
		NodeViewRef projectInfo = super.getProjectInfo();
		if (projectInfo == null) {
			 {
				 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
			}
		} else {
			return projectInfo;
		}
	}

	@NotNull
	@Override
	public GitRepoSnapshot getCommit() {
		// Backed by the scanner of the superclass, cast to GitRepoSnapshot.
		GitRepoSnapshot repository = (GitRepoSnapshot) super.getNodeContext().getTarget();
		if (repository == null) {
			 {
				 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
			}
		} else {
			return repository;
		}
	}
}
