/*
 * Performs the first load of a log and returns an EdtResult callback that hands the outcome to a
 * LogModelListener. Inside a client environment it builds a graph model and a LogRefs selector and
 * chooses the initial reveal. After the environment is closed, it refreshes the graph through the
 * task runner and initializes the LogModel. An invalid repository or head gives a callback with
 * null model and null error; a NorteRexException gives a null model with that error.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* Builds the initial log model and passes it (or the failure) to the model listener. */
class LogInitTask implements UpdateRequest
{
	private static final Logger2 logger = LoggerFactory.getLogger("norterex.log");

	private final ModelRegistry2 repository;
	/**
	 * Optional; passed to GraphLogModel.create and, when set, preferred over the target ref's
	 * commit as the initial reveal.
	 */
	private final TextSource2 anchorCommit;
	/**
	 * Its target names the ref to reveal; its head appears here only in the debug log.
	 */
	private final ResultPair anchorRequest;
	private final ClientEnvironmentFactory clientEnvironmentFactory;
	private final RefSettings refsProvider;
    private final EntryKind fileKind;
	private final RewriteHandler refFilter;
	private final WtStateFactory wtStateFactory;
	private final LogRootSettings commitFilter;
	private final WtIndexSettings uiContext;
	private final TrackingSettings logOptions;
	private final GraphModel taskRunner;
	private final RefreshScheduler logSettings;
	private final ProblemReporter logRowFactory;
	private final LogMarker progressMonitor;
	private final LogModelListener modelListener;
	private final ModelKey logSource;

	public LogInitTask(
			@NotNull ModelRegistry2 repository,
			@NotNull ModelKey logSource,
			@Nullable TextSource2 anchorCommit,
			@NotNull ResultPair anchorRequest,
			@NotNull ClientEnvironmentFactory clientEnvironmentFactory,
			RefSettings refsProvider,
			EntryKind fileKind,
			CompositeRewriteHandler refFilter,
			WtStateFactory wtStateFactory,
			LogRootSettings commitFilter,
			@NotNull WtIndexSettings uiContext,
			@NotNull TrackingSettings logOptions,
			@NotNull GraphModel taskRunner,
			@NotNull RefreshScheduler logSettings,
			@NotNull ProblemReporter logRowFactory,
			@NotNull LogMarker progressMonitor,
			@NotNull LogModelListener modelListener)
	{
		this.repository = repository;
		this.logSource = logSource;
		this.anchorCommit = anchorCommit;
		this.anchorRequest = anchorRequest;
		this.clientEnvironmentFactory = clientEnvironmentFactory;
		this.refsProvider = refsProvider;
		this.fileKind = fileKind;
		this.refFilter = refFilter;
		this.wtStateFactory = wtStateFactory;
        this.commitFilter = commitFilter;
        this.uiContext = uiContext;
        this.logOptions = logOptions;
        this.taskRunner = taskRunner;
        this.logSettings = logSettings;
        this.logRowFactory = logRowFactory;
		this.progressMonitor = progressMonitor;
		this.modelListener = modelListener;
	}

	/**
	 * Always returns a callback that hands the listener either a model or an error, never throws
	 * NorteRexException itself.
	 */
	@Override
	public EdtResult run(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws TaskCancelledException
	{
		logger.debug("Initialize " + logSource + " (anchorToDisplay=" + anchorRequest.getTarget() + ";anchorCommit=" + anchorRequest.getHead() + ")");

		RepositoryRoot repo = logSource.getRepository();
		// Each of these is set only on the path that produces it, so the final callback gets a
		// model or an error, never both.
		LogModel model = null;
		NorteRexException error = null;
		Revelation revelation = null;
		try
		{
			LogModel newModel = new LogModel(repository, logSource, uiContext, logOptions, clientEnvironmentFactory, logSettings, logRowFactory);
			GitDirs gitDirs;
			LogOptions loadOptions;
			GraphLogModel graphModel;
			LogRefs refSelector;
			TextSource2 currentCommit;
			Revelation newRevelation;
			// The environment is closed before the refresh below, which is handed the factory
			// rather than this environment.
			try (ClientEnvironment environment = clientEnvironmentFactory.createClientEnvironment(repo))
			{
				// A folder that is not yet a valid repository (Initialize runs after its view opens)
				// has no valid head either.
				if (!environment.isValidRepository())
					return unused -> modelListener.setModel(repository, logSource, null, null, null);
				gitDirs = GitDirs.create(environment.getGitRepo());
				loadOptions = new LogOptions(false, false, refsProvider.isGroupCommitsByBranch(), null);
				HistoryUpdater updater = wtStateFactory.createWtState(newModel);
				graphModel = GraphLogModel.create(
						logSource.getRepository(),
						false,
						fileKind,
						refFilter,
						UnixPath.ROOT,
						anchorCommit,
						false,
						environment,
						loadOptions,
						updater,
						cancelToken);
				// A head that GraphLogModel rejects is handled like an invalid repository: no
				// model and no error.
				if (!GraphLogModel.isValid(graphModel.getCurrent().getHead()))
					return unused -> modelListener.setModel(repository, logSource, null, null, null);

				refSelector = new LogRefs(refsProvider, true, refFilter);

				NodeKey anchorTarget = anchorRequest.getTarget();
				BranchNode branchNode = graphModel.getCurrent();
				RefIndex fullRefs = refSelector.createState(branchNode);
				// The target ref is resolved to a commit through the full ref state; with no
				// target there is no commit.
				currentCommit = anchorTarget != null ? fullRefs.getKey(anchorTarget) : null;

				// An explicit anchor commit wins over the target ref's commit; with neither, no
				// initial reveal is made.
				if (anchorCommit != null)
				{
					newRevelation = new Revelation(anchorCommit, anchorTarget, RevealMode.SET);
				}
				else if (currentCommit != null)
				{
					newRevelation = new Revelation(currentCommit, anchorTarget, RevealMode.SET);
				}
				else
				{
					newRevelation = null;
				}

				// Prepared with the commit filter and target before the refresh consults it
				// through AnchoredRefSelector.
				refSelector.prepare(branchNode, commitFilter, anchorTarget);
			}

			long start = System.currentTimeMillis();

			// The refresh uses the target ref's commit as the extra anchor, a dummy text sink and
			// a token that never cancels; the caller's monitor and cancelToken go to runTask
			// instead.
			taskRunner.runTask(
					(monitor1, cancelToken1) -> graphModel.refresh(
							clientEnvironmentFactory,
							new AnchoredRefSelector(refSelector, currentCommit),
							Collections.emptyList(),
							loadOptions,
							TaskHandle.create(),
							this.progressMonitor,
							TextSink.DUMMY,
							CancelToken.NEVER
							),
					1, null, monitor, cancelToken
					);

			newModel.initialize(graphModel, refSelector, gitDirs);

			// The logged time spans the refresh and the model initialization.
			long end = System.currentTimeMillis();
			logger
					.info("Initial building of Log "
							+ "for " + graphModel.getRepositoryRef() + " took " + (end - start) + "ms (logOnlyHead=" + graphModel.isFlagged() + ")");

			model = newModel;
			revelation = newRevelation;
		}
		catch (NorteRexException e)
		{
			logger.error(e.getMessage(), e);
			error = e;
		}

		// Effectively final copies, because the returned lambda can only capture effectively final
		// locals.
		LogModel finalModel = model;
		Revelation finalRevelation = revelation;
		NorteRexException finalError = error;
		return unused -> modelListener.setModel(repository, logSource, finalModel, finalRevelation, finalError);
	}
}
