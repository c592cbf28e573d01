package norterex;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command for cloning a repository.
 */
public final class CloneOperation extends ActionSupport {
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.command.clone");

	private final OpenTarget options;
	private final boolean openAfter;
	private final boolean bare;
	private final int depth;
	private final BranchName sourceRef;
	private final BranchName branchRef;
	private final EnvironmentCallback postCallback;
	private final File targetDir;
	private final RepositoryContext2 repoContext;
	private final FileActions lockManager;

	/**
	 * Creates a new clone operation.
	 *
	 * @param options          all information required to clone remote or SVN repositories
	 * @param openAfter        whether to open the repository after cloning
	 * @param bare             only applicable for remote repositories, indicates whether a bare repository should be created or not
	 * @param depth            for depth of commits to be received (0 for disabled)
	 * @param sourceRef        is the remote branch,tag or {@code NULL}
	 * @param branchRef        is the new local branch name or {@code NULL}
	 * @param repoContext      the repository context
	 * @param postCallback     Data to execute after the clone operation or {@code NULL} if none
	 * @param targetDir        the new directory for the repository
	 * @param lockManager      used for marking the target directory while cloning
	 */
	public CloneOperation(OpenTarget options, boolean openAfter, boolean bare, int depth, @Nullable BranchName sourceRef, @Nullable BranchName branchRef, @Nullable EnvironmentCallback postCallback, File targetDir, RepositoryContext2 repoContext,
			FileActions lockManager) {
		super(repoContext.getRepositoryCache().getEdtHolder());
		this.options = options;
		this.openAfter = openAfter;
		this.bare = bare;
		this.depth = depth;
		this.sourceRef = sourceRef;
		this.branchRef = branchRef;
		this.postCallback = postCallback;
		this.targetDir = targetDir;
		this.repoContext = repoContext;
		this.lockManager = lockManager;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return the task to run afterwards, or {@code null} if no output handler was available
	 */
	@Nullable
	@Override
	protected EdtResult executeWith(@NotNull ProgressMonitor progressMonitor, @NotNull final CancelToken cancelToken, @NotNull DialogParent monitor) {
		// An SVN source is only read when no remote is set; with neither set the assertion fails
		// before any work starts.
		final String source = options.getLocalLocation() != null ? Assertions.checkNotNull(options.getLocalLocation()).toString() : Assertions.checkNotNull(options.getFromRef()).toString();

		// Create a tilde path
		PathPrefixMap fileDisplay = PathPrefixMap.withTilde();
		progressMonitor.setText("Cloning " + source + " to " + fileDisplay.toLocalPath(targetDir.getAbsolutePath()) + "; this might take a while.");

		// delete a stray .DS_Store file on Mac OS X
		if (Platform2.isMac()) {
			deleteStrayDsStore();
		}

		// The latch starts true and is shared with the output handler and the cancel token, so
		// closing the output can cancel the clone.
		ToggleLatch toggleLatch = ToggleLatch.create(true);
		OutputSink handler = repoContext.findReference(new TaskOutputSource("Clone", toggleLatch));
		// Without an output handler nothing is started and the target directory is never marked.
		if (handler == null) return null;
		CompositeCancelToken compositeCancelToken = new CompositeCancelToken(cancelToken, toggleLatch);

		// Marks the target directory for the duration of the clone; the outer finally always
		// clears the mark, even on failure.
		lockManager.discard(targetDir, true);
		NorteRexException applicationException = null;
		String customMessage = null;
		EdtResult runner1 = null;
		try {
			try {
				EnvironmentFactory clientFactory = repoContext.getEnvironmentFactory();
				ClientConfig config = repoContext.getClientConfig(false);
				SvnLocation svnSource = options.getFromRef();
				DirectoryRepository fileLocation = new DirectoryRepository(targetDir);
				final CommandListener branchOptions = handler.getHandler().getOutputMode();

				if (svnSource != null) {
					BaseTree tree = Assertions.checkNotNull(options.getRefSpec());
					RepositoryCloner cmd = new RepositoryCloner(new GuardedEnvironmentFactory(this, clientFactory));
					cmd.cloneRepository(svnSource, Assertions.checkNotNull(options.getToRef()), options.getSinceTime(), tree, targetDir, bare, branchOptions, progressMonitor, compositeCancelToken);

					try (ClientEnvironment data = clientFactory.createClientEnvironment(fileLocation)) {
						notifyCallback(postCallback, data, progressMonitor, branchOptions);
					}
				} else {
					GitExecutable git = config.getGitExecutable();
					// With a source ref the clone is built step by step, so that the fetch refspec
					// maps only that one ref onto the matching branch under "origin".
					if (sourceRef != null) {
						NamedItem remote2 = new NamedItem("origin");
						BranchName selected = BranchName.remoteBranch(remote2.getDescription(), sourceRef.getTitle());

						// Maps the full source ref name onto the remote-tracking name, for example
						// a tag or branch "x" onto "origin/x".
						CgRefSpec refSpec = CgRefSpec.of(sourceRef.refName(), selected.refName(), true);

						new RepositoryInitializer(git, targetDir).initialize(branchOptions);
						new RemoteAddCommand(fileLocation, git).addRemote(remote2.getDescription(), options.getLocalLocation(), branchOptions);
						// The refspec must be set before the fetch so that only the selected ref
						// is received.
						new SetConfigCommand(fileLocation, git).setConfig("remote." + remote2.getDescription() + ".fetch", refSpec.toSpecString(), branchOptions);

						try (ClientEnvironment data = clientFactory.createClientEnvironment(fileLocation)) {
							GitRepositoryHandle repo = data.getGitRepo();
							RemoteFetcher fetcher = new RemoteFetcher(fileLocation, git, repo, data.getCredentialsProvider());
							// A depth of 0 turns off shallow fetching.
							fetcher.fetch(remote2, null, false, false, false, depth, branchOptions, progressMonitor);
							new GitCheckoutCommand(fileLocation, git, repo, data).checkout(selected, selected.getTitle(), false, false, true, branchOptions, progressMonitor);
							ProviderChecker.runCheck(data, branchOptions);
							notifyCallback(postCallback, data, progressMonitor, branchOptions);
						}
					} else {
						GitCloneCommand command = new GitCloneCommand(config.getDirectory(), git);
						command.cloneRepository(options.getLocalLocation(), branchRef, depth, targetDir, branchOptions, progressMonitor, compositeCancelToken);

						try (ClientEnvironment data = clientFactory.createClientEnvironment(fileLocation)) {
							ProviderChecker.runCheck(data, branchOptions);
							notifyCallback(postCallback, data, progressMonitor, branchOptions);
						}
					}
				}

				// Registration needs the git directory of the new clone, so it runs after every
				// clone path has finished.
				try (ClientEnvironment snapshot = clientFactory.createClientEnvironment(fileLocation)) {
					RepositoryRegistration registrar = RepositoryRegistration.create(targetDir, snapshot.getGitRepo().getGitDir());
					registrar.setFlag(RepositoryFlag.OPEN, openAfter, false);
					registrar.save();

					if (openAfter) {
						SubmoduleUpdater updater = SubmoduleUpdater.create(fileLocation, true, null, ClientEnvironmentCache.forEnvironment(snapshot), repoContext);
						try {
							// Submodule errors are shown to the user but do not fail the clone.
							updater.updateSubmodules(null, true, SubmoduleRecursionMode.always, false, new ChangeCheckListener(this), branchOptions, progressMonitor, toggleLatch);
						} catch (NorteRexException ae) {
							ErrorDialogs.showError(ae, false, monitor);
						}
					}
				}
			} finally {
				// Runs even when cloning failed, so the target directory is registered in every
				// case.
				runner1 = repoContext.getRepositoryConfig().loadFile(targetDir);
			}
		} catch (NorteRexException e) {
			applicationException = e;
			customMessage = e.getMessage();
		} finally {
			lockManager.discard(targetDir, false);
		}

		// The output result runs first and the registration result second; failure details go to
		// the handler rather than being thrown.
		EdtResult runner = EdtResult.chain(handler.runCommand(customMessage, applicationException), runner1);
		// The returned task runs on the event thread. The window that shows the clone stays open:
		// its refresh closes it, and with it the clone's background fetch and join.
		return edtContext -> {
			if (runner != null) runner.runInEdt(edtContext);
		};
	}

	/**
	 * Removes a ".DS_Store" only when it is the sole entry in the target directory; any other
	 * content is left alone. A failed delete is only logged.
	 */
	private void deleteStrayDsStore() {
		List files = FileUtils2.listChildren(targetDir);
		if (files.size() == 1) {
			File file = (File) files.get(0);

			// matches DS_STORE
			boolean matches = Objects.equals(file.getName(), ".DS_Store");
			if (!matches) return;

			// try to delete
			if (!file.delete()) {
				LOG.warn("Could not delete file " + file.getAbsolutePath());
			}
		}
	}

	/**
	 * Invokes the optional post-clone callback.
	 *
	 * @param handler    the callback or {@code null} for no callback
	 * @param clientEnvironment the client data model
	 * @param progress   monitors the progress
	 * @param options    the options for communication with Git
	 */
	private static void notifyCallback(@Nullable EnvironmentCallback handler, @NotNull ClientEnvironment clientEnvironment, @NotNull ProgressMonitor progress, @NotNull CommandListener options) {
		if (handler != null) {
			handler.onReady(clientEnvironment, options, progress);
		}
	}

}
