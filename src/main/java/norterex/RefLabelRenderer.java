/*
 * Renders repository tree entries as an icon cell, a short status suffix and a details block. The
 * three overrides at the end cast their data to LocalChange and delegate to createCell,
 * appendRefInfo and appendDetails. The repository root, at path ROOT, takes its status from the
 * repository node, its state, branch and head commit. Other entries use their own file status and
 * inclusion level. One LayerGroup with two slots is built in the constructor and refilled on each
 * createCell call, so every call returns the same object.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RefLabelRenderer extends RepositoryNodePainter {

	private final RepositoryFacade refModel;
	private final LayerGroup refLabelCell;

	private final Slot cellOutput;
	private final Slot updateFlag;

	public RefLabelRenderer(RepositoryFacade refModel2, FileStatusSource fileStatusSource2) {
		super(fileStatusSource2);
		refModel = refModel2;

		// Built once and reused: cellOutput receives the per-entry icon and updateFlag is toggled
		// per entry.
		refLabelCell = LayerGroup.create(FileStatus2.fromState(FileStatus.TRACKED, 0).iconFor(false), 0, 0);
		cellOutput = refLabelCell.addSlot();
		updateFlag = refLabelCell.addSlot();
	}

	public Drawable createCell(LocalChange node, Repository repository, @NotNull RepositoryTreeNode treeNode2,
			NodeCommand nodeCommand) {
		// Inclusion level: 2 for DIRECT, 1 for INDIRECT, 0 otherwise; it is passed into fromState
		// for tracked and non-root icons.
		int level = refKind(node);

		Drawable icon;
		if (node.getModelPath().equals(UnixPath.ROOT)) {
			HgRepositoryNode repositoryNode = (HgRepositoryNode) Assertions.checkNotNull(node.getNodeContext().getTarget());
			RepositoryStatus repositoryStatus = repositoryNode.getStatus();
			FileStatus2 status;

			// A null status counts as valid. Among valid repositories the dirty flag wins, giving
			// CONFLICT before any operation in progress is checked; merging, rebasing,
			// cherry-picking and unshelving all map to MERGE.
			if (repositoryStatus == null || repositoryStatus == RepositoryStatus.VALID) {
				if (repositoryNode.isDirty()) {
					status = FileStatus2.CONFLICT;
				} else {
					HgRepositoryState state = repositoryNode.getKind();

					if (state == HgRepositoryState.MERGING || state == HgRepositoryState.REBASING
							|| state == HgRepositoryState.CHERRY_PICKING || state == HgRepositoryState.UNSHELVING) {
						status = FileStatus2.MERGE;
					} else {
						status = FileStatus2.fromState(FileStatus.TRACKED, level);
					}
				}
			} else if (repositoryStatus == RepositoryStatus.MISSING) {
				// Any status that is neither valid nor MISSING falls back to IGNORED.
				status = FileStatus2.MISSING;
			} else {
				status = FileStatus2.IGNORED;
			}

			icon = status.iconFor(nodeCommand.execute(), true);

			// Without a repository there is no status to read, so the flag style is applied with
			// false; an ahead count of 3 would give true.
			FileStatus4 fileStatus4 = repository != null ? statusSource.getStatus(repository.getAbsoluteDirectory(), false) : null;
			applyCountStyle(fileStatus4 != null && fileStatus4.getAheadCount() > 0, false, updateFlag);
		} else {
			icon = FileStatus2.fromState(node.getFileStatus(), level).iconFor(nodeCommand.execute(), false);
			// Non-root entries hide the update flag.
			updateFlag.setVisible(false);
		}

		// The previous entry's icon in the shared cell is overwritten here.
		cellOutput.setElement(icon);
		return refLabelCell;
	}

	public boolean appendRefInfo(LocalChange change, NodeCommand command, Repository repository5,
			TextAttributes attributes) {
		// For the root this builds a suffix such as " (rebasing, default, rev. 42)"; a non-valid
		// status instead gives only its toString in angle brackets inside the parentheses.
		if (change.getModelPath().equals(UnixPath.ROOT)) {

			HgRepositoryNode node = (HgRepositoryNode) change.getNodeContext().getTarget();
			HgRepositoryState paramRepositoryState = node.getKind();
			RepositoryStatus paramRepositoryStatus = node.getStatus();

			StringBuilder details = new StringBuilder();
			details.append(" (");

			if (paramRepositoryStatus != null && paramRepositoryStatus != RepositoryStatus.VALID) {
				details.append("<");
				details.append(paramRepositoryStatus.toString());
				details.append(">");
			} else {
				if (paramRepositoryState == HgRepositoryState.REBASING) {
					details.append("rebasing, ");
				} else if (paramRepositoryState == HgRepositoryState.CHERRY_PICKING) {
					details.append("cherry-picking, ");
				} else if (paramRepositoryState == HgRepositoryState.MERGING) {
					details.append("merging, ");
				} else if (paramRepositoryState == HgRepositoryState.UNSHELVING) {
					details.append("unshelving, ");
				}

				RefName TheRefName = node.getCurrentBranch();
				if (TheRefName != null) {
					details.append(TheRefName.getShortName());
				} else {
					details.append("<unknown branch>");
				}

				// The revision is added only when the branch is known, so a missing branch gives "
				// (<unknown branch>)" with no rev.
				if (TheRefName != null && node.getHeadCommit() != null) {

					details.append(", ");
					details.append("rev. ");
					details.append(String.valueOf(node.getHeadCommit()));
				}
			}

			details.append(")");

			attributes.appendColored(details.toString(), Themes.info);

		} else {

			// Other entries show their repository directory name only when it differs from their
			// own name.
			if (!change.getRepoDirectoryName().equals(change.getName())) {
				attributes.appendColored(" (" + change.getRepoDirectoryName() + ")", Themes.info);
			}
		}

		// Both branches reach this line, so hasDetails reports true for every entry.
		return true;
	}

	public void appendDetails(LocalChange item, @SuppressWarnings("unused") Repository repository,
			TextAttributes atts) {

		FileEntry2 node = item.getNode();
		// setLinkData is first called with the file path; repository nodes then add one line per
		// remote and a branch line.
		atts.setLinkData(node.getFile().getPath());

		if (node.getKind().isRepository()) {
			HgRepositoryNode repositoryNode = (HgRepositoryNode) item.getNodeContext().getTarget();

			// The remotes selected in the push view and in the branch selector are looked up by
			// name; each stays null when nothing is selected.
			RemotePushView remotePushView = refModel.createPushView(repositoryNode);
			RemoteBranch recentPull = null;
			if (remotePushView.getSelection() != null) {
				recentPull = repositoryNode.getRefStatus().findByName(remotePushView.getSelection());
			}
			BranchSelector branchSelector = refModel.createBranchSelector(repositoryNode);
			RemoteBranch recentPush = null;
			if (branchSelector.getSelectedName() != null) {
				recentPush = repositoryNode.getRefStatus().findByName(branchSelector.getSelectedName());
			}

			for (RemoteBranch remoteBranch : repositoryNode.getRefStatus().getRemotes()) {
				atts.ensureTrailingNewlines(1);
				atts.setText(remoteBranch.getName());
				atts.setLinkData(" (");
				atts.setLinkData(buildUrl(remoteBranch.getLocation()));

				// Uses identity comparison: a remote matching only one selection gets the pull or
				// push note, and one matching both gets ", recent push/pull".
				if (remoteBranch == recentPull || remoteBranch == recentPush) {
					if (remoteBranch == recentPull && remoteBranch != recentPush) {
						atts.setTooltip(", recent pull");
					} else if (remoteBranch == recentPush && remoteBranch != recentPull) {
						atts.setTooltip(", recent push");
					} else {
						atts.setTooltip(", recent push/pull");
					}
				}

				atts.setLinkData(")");
			}

			// The branch line is added only when the current branch is known.
			RefName refName = repositoryNode.getCurrentBranch();

			if (refName != null) {
				atts.setText("\nBranch: ");
				atts.setLinkData(refName.getDisplayName());
			}
		}
	}

	private static int refKind(LocalChange d) {
		if (d.getInclusion() == ChangeLevel.DIRECT || d.getInclusion() == ChangeLevel.DIRECT) {
			return 2;
		} else if (d.getInclusion() == ChangeLevel.INDIRECT || d.getInclusion() == ChangeLevel.INDIRECT) {
			return 1;
		} else {
			return 0;
		}
	}

	// Drops the password part of "user:password@host" so it is not shown.
	private static String buildUrl(RemoteLocation remoteLocation) {
		// Local file locations are returned unchanged.
		if (remoteLocation.isLocalFile()) {
			return remoteLocation.asString();
		} else {
			if (remoteLocation.getHost(false) != null) {
				int index = remoteLocation.getHost(false).indexOf('@');

				if (index != -1) {

					String host = remoteLocation.getHost(false).substring(0, index);

					int portIndex = host.indexOf(':');

					if (portIndex >= 0) {
						host = host.substring(0, portIndex);
					}

					StringBuilder sb = new StringBuilder();
					sb.append(remoteLocation.getScheme());
					sb.append("://");
					sb.append(host);
					sb.append(remoteLocation.getHost(false).substring(index));
					sb.append(remoteLocation.getLocalPath());

					return sb.toString();
				}
			}

			// A missing host or a host without '@' falls through to the unmodified string.
			return remoteLocation.asString();
		}
	}

	@Override
	public void paintDetails(Object data, Repository repository, TextAttributes atts) {
		appendDetails((LocalChange) data, repository, atts);
	}

	@Override
	public boolean hasDetails(Object data, NodeCommand command, Repository repository, TextAttributes atts) {
		return appendRefInfo((LocalChange) data, command, repository, atts);
	}

	@Override
	public Drawable styleFor(Object d, Repository repo, @NotNull RepositoryTreeNode node2, NodeCommand command) {
		return createCell((LocalChange) d, repo, node2, command);
	}
}
