/*
 * Paints repository tree nodes. styleFor builds the node icon, hasDetails appends a short inline
 * suffix, and paintDetails writes a multi-line description. All three return early for elements
 * that are not RepoItem. They handle the item at a repository root specially, reading its
 * GitRepoSnapshot for validity, in-progress operation, branch or commit, revision and tracking
 * counts. Icons are composed in one LayerGroup owned by the renderer, with two slots. Every
 * styleFor call rewrites those slots and returns that same group.
 */
package norterex;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchLabelRenderer extends RepositoryNodePainter<FileBacked> {

	private final TrackingStateProvider repositoryState;
	private final NiceNameProvider niceNameProvider;

	/**
	 * This group is returned from every styleFor call, so a returned Drawable reflects only the
	 * most recent call.
	 */
	private final LayerGroup iconResult;
	private final Slot iconBuffer;
	private final Slot statusBuffer;

	public BranchLabelRenderer(@NotNull TrackingStateProvider repositoryState, @NotNull FileStatusSource cache, @NotNull NiceNameProvider niceNameProvider) {
		super(cache);

		this.repositoryState = repositoryState;
		this.niceNameProvider = niceNameProvider;

		// The base icon is the label for a tracked item at index 0, with both getIcon flags false.
		Drawable noneIcon = FileStatus3.fromState(FileStatus6.TRACKED, 0).getIcon(false, false);
		this.iconResult = LayerGroup.create(noneIcon, 0, 0);

		// iconBuffer receives the status icon. statusBuffer is set from the tracking counts, or
		// hidden for non-root items.
		this.iconBuffer = iconResult.addSlot();
		this.statusBuffer = iconResult.addSlot();
	}

	@Override
	public @Nullable Drawable styleFor(FileBacked elem, Repository repo, @NotNull RepositoryTreeNode context, NodeCommand wi) {
		// This interface variant ignores repo and context and never asks for the detailed index.
		return styleFor(elem, wi, false);
	}

	/**
	 * Returns null for non-RepoItem elements. Otherwise it fills the slots and returns the shared
	 * group.
	 */
	protected @Nullable Drawable styleFor(@NotNull FileBacked elem, @NotNull NodeCommand wi, boolean detailed) {
		if (!(elem instanceof RepoItem)) {
			return null;
		}

		RepoItem repoItem = (RepoItem) elem;

		FileStatus6 fileState = repoItem.getFileStatus();
		// Only items whose repository path is the root get a snapshot. For all others branchTag
		// stays null, which also leaves treeStatus null and selects the plain-icon branch below.
		GitRepoSnapshot branchTag = repoItem.getPath().getRepoPath().isRoot() ? repoItem.getCommit() : null;

		FileStatus4 treeStatus = branchTag != null ? statusSource.getStatus(branchTag.getDirectory(), false) : null;
		// This flag is true only when the root directory's status reports modifications. It can
		// raise computeIndex to 1 but never to 2.
		boolean dumb = treeStatus != null && treeStatus.isModified();
		// When detailed is true, the index is 2 regardless of the item's reach states.
		int index = detailed ? 2 : computeIndex(repoItem, dumb);

		Drawable icon;
		if (branchTag != null) {
			ValidityStatus validity = branchTag.getMode();

			FileStatus3 label;
			// An ignored tree status is checked first and wins over any validity or layout state.
			// For example, a VALID, fresh snapshot whose status is ignored still gets NORMAL.
			if (treeStatus != null && treeStatus.isIgnored()) {
				label = FileStatus3.NORMAL;
			} else if (validity == null || validity == ValidityStatus.VALID) {
				if (branchTag.isFresh()) {
					label = FileStatus3.CONFLICT;
				} else if (branchTag.getLayout() != GitRepositoryState.NORMAL) {
					label = FileStatus3.MERGE;
				} else {
					label = FileStatus3.fromState(fileState, index);
				}
			} else {
				// Any validity other than VALID or MISSING maps to IGNORED.
				label = validity == ValidityStatus.MISSING ? FileStatus3.MISSING : FileStatus3.IGNORED;
			}

			// Root items pass true as the second getIcon flag, while non-root items below pass
			// false.
			icon = label.getIcon(wi.execute(), true);

			BranchTrackingState tracking = repositoryState.getState(branchTag);

			boolean behindL = false;
			// betweenH starts from the tree status's staged flag and is only ever OR-ed with a
			// behind count, so staging alone sets it.
			boolean betweenH = treeStatus != null && treeStatus.isStaged();

			// Tracking state takes priority, and tree status counts are read only when no tracking
			// state exists. For example, tracking ahead 0 and behind 3, with tree ahead 2, gives
			// behindL false and betweenH true.
			if (tracking != null) {
				behindL = tracking.getAheadCount() > 0;
				betweenH |= tracking.getBehindCount() > 0;
			} else if (treeStatus != null) {
				behindL = treeStatus.getAheadCount() > 0;
				betweenH |= treeStatus.getBehindCount() > 0;
			}

			applyCountStyle(behindL, betweenH, statusBuffer);
		} else {
			icon = FileStatus3.fromState(fileState, index).getIcon(wi.execute(), false);
			// The slot is hidden so that a value left by an earlier root call does not show on
			// this node.
			statusBuffer.setVisible(false);
		}

		iconBuffer.setElement(icon);

		return iconResult;
	}

	// 2 for direct changes, 1 for indirect ones or a modified tree, 0 otherwise
	private static int computeIndex(RepoItem n, boolean dumb) {
		// A DIRECT value in either state wins. Indirect DIRECT with direct INDIRECT gives 2, and
		// both states NONE with dumb true gives 1.
		return n.getIndirectState() == ReachKind.DIRECT || n.getDirectState() == ReachKind.DIRECT ? 2 : n.getIndirectState() == ReachKind.INDIRECT || n.getDirectState() == ReachKind.INDIRECT || dumb ? 1 : 0;
	}


	@Override
	public boolean hasDetails(FileBacked elem, NodeCommand wi, Repository repo, TextAttributes style) {
		if (!(elem instanceof RepoItem)) {
			return false;
		}

		RepoItem repoItem = (RepoItem) elem;

		if (repoItem.getRelativePath().equals(UnixPath.ROOT)) {
			GitRepoSnapshot branchTag = repoItem.getCommit();

			ValidityStatus validity = branchTag.getMode();
			if (validity != null) {
				// The status is looked up only when repo is non-null, using repo's directory.
				// Without repo, the cloning tag cannot appear.
				FileStatus4 treeStatus = repo != null ? statusSource.getStatus(repo.getAbsoluteDirectory(), false) : null;

				if (treeStatus != null && treeStatus.isIgnored()) {
					// Cloning is checked before validity, and this case falls through to the final
					// return true.
					style.setLinkData(" <cloning>");
				} else if (validity != ValidityStatus.VALID) {
					style.appendColored(" <" + validity + ">", Themes.info);
					return true;
				} else {
					GitRepositoryState repositoryState = branchTag.getLayout();
					// An operation in progress replaces the branch or commit suffix, and only the
					// first matching state is shown.
					if (repositoryState == GitRepositoryState.REBASING) {
						style.appendColored(" <rebasing>", Themes.warning);
					} else if (repositoryState == GitRepositoryState.MERGING) {
						style.appendColored(" <merging>", Themes.warning);
					} else if (repositoryState == GitRepositoryState.CHERRY_PICKING) {
						style.appendColored(" <cherry-picking>", Themes.warning);
					} else if (repositoryState == GitRepositoryState.REVERTING) {
						style.appendColored(" <reverting>", Themes.warning);
					} else if (repositoryState == GitRepositoryState.BISECTING) {
						style.appendColored(" <bisecting>", Themes.warning);
					} else {
						BranchName branch = branchTag.getLink();
						GitCommitInfo commit = branchTag.getSource();
						BranchTrackingInfo trackingInfo = branchTag.getStore();
						Long revision = trackingInfo != null ? trackingInfo.getUpstreamId() : null;

						// When selected is true, the branch and commit suffixes keep the current
						// foreground. The unknown suffix always switches to the info color.
						boolean selected = wi.execute();

						if (branch != null) {
							if (!selected) {
								style.setForeground(Themes.info);
							}

							style.setLinkData(" (");
							style.setLinkData(branch.getTitle());

							// On a branch, the revision appears only when it is zero or more,
							// while the commit form below shows any non-null revision. For
							// example, revision -1 gives " (feature)" on a branch but " (<sha>,
							// r-1: <summary>)" for a commit.
							if (revision != null && revision >= 0) {
								style.setLinkData(", r");
								style.setLinkData(String.valueOf(revision));
							}

							style.setLinkData(")");
						} else if (commit != null) {
							if (!selected) {
								style.setForeground(Themes.info);
							}

							style.setLinkData(" (");
							String summary = TextSummary.summarizeShort(commit.getMessage());
							style.setLinkData(ShortSha.shortenSource(commit.getCommitId()));
							if (revision != null) {
								style.setLinkData(", r");
								style.setLinkData(String.valueOf(revision));
							}
							style.setLinkData(": ");
							// Only the summary is italic, and italics are switched off again
							// before the closing parenthesis.
							style.setItalic(true);
							style.setLinkData(summary);
							style.setItalic(false);
							style.setLinkData(")");
						} else {
							style.setForeground(Themes.info);
							style.setLinkData(" (<unknown branch/commit>)");
						}

						return true;
					}
				}
			}

			return true;
		}

		// Non-root items append their path's name in parentheses only when it differs from the
		// item's own name. Objects.equals also covers a null on either side.
		String value = repoItem.getName();
		String subvalue = repoItem.getPath().getName();
		if (!Objects.equals(value, subvalue)) {
			style.setLinkData(" (" + subvalue + ")");
		}

		return true;
	}

	@Override
	public void paintDetails(FileBacked elem, Repository repo, TextAttributes style) {
		if (!(elem instanceof RepoItem)) {
			return;
		}

		RepoItem repoItem = (RepoItem) elem;

		if (repoItem.getRelativePath().equals(UnixPath.ROOT)) {
			GitRepoSnapshot branchTag = repoItem.getCommit();

			ValidityStatus validity = branchTag.getMode();
			if (validity != null) {
				FileStatus4 treeStatus = repo != null ? statusSource.getStatus(repo.getAbsoluteDirectory(), false) : null;

				if (treeStatus != null && treeStatus.isIgnored()) {
					// Unlike the invalid case, cloning does not return, so the bold status text
					// below is appended right after this line.
					style.setLinkData("Repository is ");
					style.setBold(true);
					style.setLinkData("cloning");
					style.setBold(false);
				} else if (validity != ValidityStatus.VALID) {
					style.setLinkData("Repository is ");
					style.setBold(true);
					style.setLinkData(validity.toString());
					style.setBold(false);
					return;
				}
			}
		}

		// changes is true when either reach state is anything but NONE.
		boolean changes = repoItem.getIndirectState() != ReachKind.NONE || repoItem.getDirectState() != ReachKind.NONE;
		FileStatus6 fileState = repoItem.getFileStatus();

		style.setBold(true);

		// A tracked item with changes shows only the modified-files label. Other states show their
		// description, plus that label when changed, unless the state is IGNORED, SKIPPED, MISSING
		// or UNTRACKED.
		if (fileState == FileStatus6.TRACKED) {
			if (!changes) {
				style.setLinkData(FileStatus6.describe(fileState));
			} else {
				style.setLinkData(MenuStrings.getModifiedFilesLabel());
			}
		} else {
			style.setLinkData(FileStatus6.describe(fileState));

			if (fileState != FileStatus6.IGNORED && fileState != FileStatus6.SKIPPED && fileState != FileStatus6.MISSING && fileState != FileStatus6.UNTRACKED) {
				if (changes) {
					style.setLinkData(MenuStrings.getModifiedFilesLabel());
				}
			}
		}

		style.setBold(false);

		if (repoItem.getRelativePath().equals(UnixPath.ROOT)) {
			// The Location line is written only for a root item with an empty name.
			if (repoItem.getName().length() == 0) {
				File repo1 = repoItem.getCommit().getDirectory();

				style.ensureTrailingNewlines(1);
				MultiLineTooltip.writeKey("Location", style);
				style.setLinkData(PathPrefixMap.withTilde().toLocalPath(repo1.getAbsolutePath()));
			}

			GitRepoSnapshot branchTag = repoItem.getCommit();
			BranchName branch = branchTag.getLink();
			if (branch != null) {
				RefItem.describeLocalBranch(branch, style);

				TrackingConfig branchConfig = branchTag.getState().findTrackingTarget(branch);

				BranchTrackingState stats = repositoryState.getState(branchTag);
				if (stats != null) {
					// The push spec is taken only when the tracking target is a RemoteEntryConfig;
					// otherwise null is passed.
					BranchName remoteBranch = branchConfig instanceof RemoteEntryConfig ? ((RemoteEntryConfig) branchConfig).getPushSpec() : null;

					RefItem.describeTrackedBranch(branch, stats.getUpstreamBranch(), remoteBranch, style);
					RefItem.describePushTarget(branch, stats.getUpstreamBranch(), stats.getMirrorBranch(), style);
					RefItem.describeTrackingState(stats.getUpstreamBranch(), stats.getMirrorBranch(), stats.getAheadCount(), stats.getBehindCount(), branchTag.getStore(), style);
				}
			} else {
				// Without a branch, a Commit line appears only when source info exists.
				TextSource2 head = branchTag.getSourceInfo();
				if (head != null) {
					style.ensureTrailingNewlines(1);
					MultiLineTooltip.writeKey("Commit", style);
					style.setLinkData(head.getValue());
				}
			}

			BranchTrackingInfo info = branchTag.getStore();
			Long revision0 = info != null ? info.getUpstreamId() : null;

			// Any non-null revision is written here, including a negative one, unlike the inline
			// branch suffix.
			if (revision0 != null) {
				style.ensureTrailingNewlines(1);
				MultiLineTooltip.writeKey("Revision", style);
				style.setLinkData(String.valueOf(revision0));
			}

			GitRepositoryState repositoryState = branchTag.getLayout();
			// At most one operation line is written, and only MERGING adds detail.
			if (repositoryState == GitRepositoryState.REBASING) {
				style.ensureTrailingNewlines(1);
				style.setLinkData("Rebasing");
			} else if (repositoryState == GitRepositoryState.MERGING) {
				style.ensureTrailingNewlines(1);
				style.setLinkData("Merging ");

				StringBuilder stringBuilder = new StringBuilder();
				// Each ref item is cast to TextSource2 and shown by its nice name. When the
				// provider returns null, the raw value is shown instead. All items end up in one
				// string.
				TextUtils.appendListWith(branchTag.getRefSet().getItems(), stringBuilder, commitId -> {
					String represented = niceNameProvider.getNiceName(branchTag, (TextSource2) commitId);
					return represented != null ? represented : ((TextSource2) commitId).getValue();
				});

				style.setLinkData(stringBuilder.toString());
			} else if (repositoryState == GitRepositoryState.CHERRY_PICKING) {
				style.ensureTrailingNewlines(1);
				style.setLinkData("Cherry-picking");
			} else if (repositoryState == GitRepositoryState.REVERTING) {
				style.ensureTrailingNewlines(1);
				style.setLinkData("Reverting");
			} else if (repositoryState == GitRepositoryState.BISECTING) {
				style.ensureTrailingNewlines(1);
				style.setLinkData("Bisecting");
			}
		}
	}
}
