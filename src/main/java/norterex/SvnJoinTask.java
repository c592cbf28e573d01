/*
 * Notification task that offers to finish an SVN clone whose revisions are fetched but not yet
 * joined with the detached HEAD. shouldRun refuses while the repository is merging, rebasing or
 * cherry-picking, and shows an error only when a source window is given. perform then fetches all
 * SVN revisions, tells the clone manager to forget the pending clone, and runs garbage collection.
 * Each step opens its own client environment and closes it through try-with-resources.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SvnJoinTask extends NotificationBackgroundTask<EnvironmentFactory> {
	@NotNull
	private static final Logger2 log = LoggerFactory.getLogger("norterex.clone.svn");
	@NotNull
	private final EnvironmentFactory environmentFactory;
	@NotNull
	private final SvnCloneManager joiner;
	@NotNull
	private final UnixPath repository;

	public SvnJoinTask(@NotNull RepositoryRoot repo, @NotNull UnixPath repository, @NotNull EnvironmentFactory environmentFactory, @NotNull SvnCloneManager joiner, @NotNull TaskQueue taskQueue, @NotNull TaskScheduler2 scheduler, @NotNull ItemObserver itemObserver, @NotNull NotificationGroup notificationGroup) {
		// describeClone supplies the short notification text, while describe builds the longer
		// explanation.
		super(repo, taskQueue, scheduler, itemObserver, notificationGroup, "Join SVN repository", "repository-svn-clone", describeClone(repository), "svn-join", false);
		this.repository = repository;
		this.environmentFactory = environmentFactory;
		this.joiner = joiner;
	}

	@Override
	protected String describe(@NotNull RepositoryRoot repo, @NotNull TextAttributes textAttributes) {
		textAttributes.setLinkData("All revisions for the repository ");
		// Only a non-root repository path is named, in bold, after "at".
		if (!this.repository.isRoot()) {
			textAttributes.setLinkData("at ");
			textAttributes.setBold(true);
			textAttributes.setLinkData(PathUtils2.toRelativeString(this.repository));
			textAttributes.setBold(false);
		}
		textAttributes.setLinkData(" have been fetched. To finish the clone, ");
		textAttributes.setLinkData(AppLocations.getSecondaryPath());
		textAttributes.setLinkData(" needs to join your current, detached HEAD with these fetched revisions. ");
		textAttributes.setLinkData(AppLocations.getSecondaryPath());
		textAttributes.setLinkData(" will try joining automatically when it is idle.");
		return "Finish Clone";
	}

	@Override
	protected boolean shouldRun(@NotNull RepositoryRoot repo, @Nullable DialogParent srcWindow) {
		// Without a window, a blocked join is skipped silently by returning false.
		if (!isMergingOrRebasing(repo)) {
			return true;
		}
		if (srcWindow != null) {
			Dialogs.showErrorSync("SVN Repository", "Joining is not possible while repository is in merging or rebasing state.", "Finish the merge or rebase before, then invoke the join again.", false, srcWindow);
		}
		return false;
	}

	@Override
	protected void perform(@NotNull RepositoryRoot repo, @NotNull EnvironmentFactory environmentFactory, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
		monitor.setText(DialogStrings.appendEllipsis("Finishing detached clone for " + PathPrefixMap.toDisplayPath(repo.getDirectory())));
		try (ClientEnvironment environment = environmentFactory.createClientEnvironment(repo)) {
			// Progress is counted in tenths: fetching covers 0 to 8 and garbage collection covers
			// 8 to 10.
			environment.getSvnCommand().fetchAll(CommandListener.silent, RangedProgressMonitor.scaledSubRange(monitor, 0L, 8L, 10L));
			// The clone is forgotten only after the fetch returns; a failing fetch throws first
			// and leaves the clone registered.
			this.joiner.forgetClone(repo.getDirectory());
			log.info("Finishing detached clone for " + String.valueOf(repo));
			environment.getGcRunner().runGc(true, false, CommandListener.silent, RangedProgressMonitor.scaledSubRange(monitor, 8L, 10L, 10L));
		}
	}

	private boolean isMergingOrRebasing(@NotNull RepositoryRoot repo) {
		try (ClientEnvironment environment = this.environmentFactory.createClientEnvironment(repo)) {
			GitRepositoryHandle gitRepo = environment.getGitRepo();
			// Cherry-picking also blocks the join, alongside merging and rebasing.
			return gitRepo.isMerging() || gitRepo.isRebasing() || gitRepo.isCherryPicking();
		}
	}

	private static String describeClone(UnixPath path) {
		return path.isRoot() ? "Completed cloning of repository." : "Completed cloning of " + PathUtils2.toRelativeString(path).replace(' ', '\u00a0') + ".";
	}
}
