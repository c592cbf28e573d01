package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The images of the commands, views and perspectives: menu and toolbar icons, dialog header
 * images and the tile sheets of the file state icons. Each image is loaded the first time it is
 * asked for, through the UI event queue, and then kept for the lifetime of the application.
 */
public class Icons {

	/**
	 * Header icon of a dialog that warns.
	 */
	public static final IconLabel warning = IconLabel.WARNING;

	/**
	 * Header icon of a dialog that asks the user to confirm something.
	 */
	public static final IconLabel question = IconLabel.QUESTION;

	/**
	 * Rows of the file state tile sheet: plain, added and conflicting variants.
	 */
	private static final int FILE_STATE_ROWS = 3;

	private static final Map<String, Image> images = new HashMap<>();

	private static TileSheet fileStates;

	protected Icons() {
	}

	/**
	 * File state icons; row 0 holds the plain, row 1 the added and row 2 the conflicting
	 * variant, each column one of the {@link IconIds}.
	 */
	@NotNull
	public static TileSheet getTileSheet() {
		// Loaded before taking the lock, as loading waits for the UI thread.
		final Image image = load("file-states");
		synchronized (Icons.class) {
			if (fileStates == null) {
				fileStates = new TileSheet(FILE_STATE_ROWS, IconIds.peekNextId(), image);
			}
			return fileStates;
		}
	}

	/**
	 * The file type icons, laid out like {@link #getTileSheet()}.
	 */
	@NotNull
	public static TileSheet getFileType() {
		return getTileSheet();
	}

	/**
	 * The file state icons, for the Mercurial file states.
	 */
	@NotNull
	public static TileSheet getIconSource() {
		return getTileSheet();
	}

	/**
	 * Icon of the Index, or of the staged files filter when {@code small}.
	 */
	@NotNull
	public static Image index(boolean small) {
		return load(small ? "index-small" : "index");
	}

	/**
	 * Icon of the working tree, or of the working tree files filter when {@code small}.
	 */
	@NotNull
	public static Image workingTree(boolean small) {
		return load(small ? "working-tree-small" : "working-tree");
	}

	@NotNull
	public static Image abortMerge() {
		return load("abort-merge");
	}

	@NotNull
	public static Image add() {
		return load("add");
	}

	@NotNull
	public static Image addBranch() {
		return load("add-branch");
	}

	@NotNull
	public static Image addTag() {
		return load("add-tag");
	}

	@NotNull
	public static Image applyStash() {
		return load("apply-stash");
	}

	@NotNull
	public static Image assumeUnchangedFiles() {
		return load("assume-unchanged-files");
	}

	@NotNull
	public static Image blame() {
		return load("blame");
	}

	@NotNull
	public static Image checkout() {
		return load("checkout");
	}

	@NotNull
	public static Image cherryPick() {
		return load("cherry-pick");
	}

	@NotNull
	public static Image commit() {
		return load("commit");
	}

	@NotNull
	public static Image delete() {
		return load("delete");
	}

	@NotNull
	public static Image discard() {
		return load("discard");
	}

	@NotNull
	public static Image dropStash() {
		return load("drop-stash");
	}

	@NotNull
	public static Image getAddCommentIcon() {
		return load("add-comment");
	}

	@NotNull
	public static Image getAddRepoIcon() {
		return load("add-repo");
	}

	@NotNull
	public static Image getBugfixFinish() {
		return load("bugfix-finish");
	}

	@NotNull
	public static Image getBugfixStart() {
		return load("bugfix-start");
	}

	@NotNull
	public static Image getCheckout() {
		return load("checkout");
	}

	@NotNull
	public static Image getCherryPick() {
		return load("cherry-pick");
	}

	@NotNull
	public static Image getClone() {
		return load("clone");
	}

	@NotNull
	public static Image getCommit() {
		return load("commit");
	}

	@NotNull
	public static Image getFeatureFinish() {
		return load("feature-finish");
	}

	@NotNull
	public static Image getFeatureStart() {
		return load("feature-start");
	}

	@NotNull
	public static Image getFlowConfigure() {
		return load("flow-configure");
	}

	@NotNull
	public static Image getGit() {
		return load("git");
	}

	@NotNull
	public static Image getHg() {
		return load("hg");
	}

	@NotNull
	public static Image getIntegrateIcon() {
		return load("integrate");
	}

	@NotNull
	public static Image getMerge() {
		return load("merge");
	}

	@NotNull
	public static Image getMergeAbort() {
		return load("merge-abort");
	}

	@NotNull
	public static Image getOutputFailure() {
		return load("output-failure");
	}

	@NotNull
	public static Image getOutputSuccess() {
		return load("output-success");
	}

	@NotNull
	public static Image getOutputWarning() {
		return load("output-warning");
	}

	@NotNull
	public static Image getPerspectiveMain() {
		return load("perspective-main");
	}

	@NotNull
	public static Image getPerspectiveReview() {
		return load("perspective-review");
	}

	@NotNull
	public static Image getPull() {
		return load("pull");
	}

	@NotNull
	public static Image getPullPush() {
		return load("pull-push");
	}

	@NotNull
	public static Image getPush() {
		return load("push");
	}

	@NotNull
	public static Image getPushPull() {
		return load("push-pull");
	}

	@NotNull
	public static Image getRebase() {
		return load("rebase");
	}

	@NotNull
	public static Image getRebaseAbort() {
		return load("rebase-abort");
	}

	@NotNull
	public static Image getRebaseContinue() {
		return load("rebase-continue");
	}

	@NotNull
	public static Image getRebaseRebasing() {
		return load("rebase-rebasing");
	}

	@NotNull
	public static Image getRefresh() {
		return load("refresh");
	}

	@NotNull
	public static Image getReset() {
		return load("reset");
	}

	@NotNull
	public static Image getReverseMerge() {
		return load("reverse-merge");
	}

	@NotNull
	public static Image getSmallClear() {
		return load("small-clear");
	}

	@NotNull
	public static Image getSmallRevealCommit() {
		return load("small-reveal-commit");
	}

	@NotNull
	public static Image getSmallRevealWorkingtree() {
		return load("small-reveal-workingtree");
	}

	@NotNull
	public static Image getSmallViewIgnored() {
		return load("small-view-ignored");
	}

	@NotNull
	public static Image getSmallViewRenameSources() {
		return load("small-view-rename-sources");
	}

	@NotNull
	public static Image getSmallViewSkipped() {
		return load("small-view-skipped");
	}

	@NotNull
	public static Image getSmallViewStaged() {
		return load("small-view-staged");
	}

	@NotNull
	public static Image getSmallViewUnchanged() {
		return load("small-view-unchanged");
	}

	@NotNull
	public static Image getSmallViewUnchangedAssumed() {
		return load("small-view-unchanged-assumed");
	}

	@NotNull
	public static Image getSmallViewUnversioned() {
		return load("small-view-unversioned");
	}

	@NotNull
	public static Image getSplash() {
		return load("splash");
	}

	@NotNull
	public static Image getStashApply() {
		return load("stash-apply");
	}

	@NotNull
	public static Image getStashSave() {
		return load("stash-save");
	}

	@NotNull
	public static Image getSync() {
		return load("sync");
	}

	@NotNull
	public static Image getTag() {
		return load("tag");
	}

	@NotNull
	public static Image gitFlowFinish() {
		return load("git-flow-finish");
	}

	@NotNull
	public static Image gitFlowStart() {
		return load("git-flow-start");
	}

	@NotNull
	public static Image gitLab() {
		return load("git-lab");
	}

	@NotNull
	public static Image gitLabLarge() {
		return load("git-lab-large");
	}

	@NotNull
	public static Image gitLabSmall() {
		return load("git-lab-small");
	}

	@NotNull
	public static Image hotfixFinish() {
		return load("hotfix-finish");
	}

	@NotNull
	public static Image hotfixStart() {
		return load("hotfix-start");
	}

	@NotNull
	public static Image ignore() {
		return load("ignore");
	}

	@NotNull
	public static Image ignoredFiles() {
		return load("ignored-files");
	}

	@NotNull
	public static Image indexEditor() {
		return load("index-editor");
	}

	@NotNull
	public static Image investigate() {
		return load("investigate");
	}

	@NotNull
	public static Image log() {
		return load("log");
	}

	@NotNull
	public static Image mainPerspective() {
		return load("main-perspective");
	}

	@NotNull
	public static Image merge() {
		return load("merge");
	}

	@NotNull
	public static Image pull() {
		return load("pull");
	}

	@NotNull
	public static Image push() {
		return load("push");
	}

	@NotNull
	public static Image rebase() {
		return load("rebase");
	}

	@NotNull
	public static Image refresh() {
		return load("refresh");
	}

	@NotNull
	public static Image remove() {
		return load("remove");
	}

	@NotNull
	public static Image renameSourceFiles() {
		return load("rename-source-files");
	}

	@NotNull
	public static Image reset() {
		return load("reset");
	}

	@NotNull
	public static Image revert() {
		return load("revert");
	}

	@NotNull
	public static Image reviewPerspective() {
		return load("review-perspective");
	}

	@NotNull
	public static Image saveStash() {
		return load("save-stash");
	}

	@NotNull
	public static Image showChanges() {
		return load("show-changes");
	}

	@NotNull
	public static Image skippedFiles() {
		return load("skipped-files");
	}

	@NotNull
	public static Image stage() {
		return load("stage");
	}

	@NotNull
	public static Image stagedFiles() {
		return load("staged-files");
	}

	@NotNull
	public static Image subdirectories() {
		return load("subdirectories");
	}

	@NotNull
	public static Image submoduleFiles() {
		return load("submodule-files");
	}

	/**
	 * The sheet of submodule state icons, one row with a tile per {@link BranchIconKind}.
	 */
	@NotNull
	public static Image submoduleStates() {
		return load("submodule-states");
	}

	@NotNull
	public static Image sync() {
		return load("sync");
	}

	@NotNull
	public static Image unchangedFiles() {
		return load("unchanged-files");
	}

	@NotNull
	public static Image unstage() {
		return load("unstage");
	}

	@NotNull
	public static Image unversionedFiles() {
		return load("unversioned-files");
	}

	/**
	 * Names are resolved under "/images/" with no file extension added here.
	 */
	@NotNull
	private static Image load(@NotNull String name) {
		synchronized (images) {
			final Image image = images.get(name);
			if (image != null) {
				return image;
			}
		}
		// Images are made on the UI thread, also for callers on task threads such as the menu
		// factories; no lock is held while waiting for it.
		final Image image = UiThread.syncCreate(() -> UiThread.getEventQueue().getImage("/images/" + name));
		synchronized (images) {
			images.put(name, image);
		}
		return image;
	}
}
