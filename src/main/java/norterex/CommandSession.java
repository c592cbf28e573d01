/*
 * Opens a pooled HgRepository for one repository root and acts as a factory for command objects
 * bound to it. The constructor picks the pool entry, by priority only when the registry is a
 * PoolingRepositoryManager. It then opens the entry with the environment's hook and a new script
 * runner, and hands the entry back if opening fails. Most factories pass session.getState() as the
 * CommandRunner, along with the repository and the environment root; close delegates to release.
 */
package norterex;

import java.io.Closeable;
import java.io.File;

/**
 * Connects a repository, with a priority if possible, to a pool of repositories
 * and creates the commands working on it.
 */
public final class CommandSession implements Closeable
{
	private static final Logger2 log = norterex.LoggerFactory.getLogger("norterex.hg");

	private final RepositoryRoot repository;
	private final CommandEnvironment config;
	private final HgRepository session;
	private final MercurialCommand env;
	private final File directory;

	/**
	 * The priority parameter is reset to 0 when it cannot be honoured, so the branch below sees a
	 * nonzero value only for a PoolingRepositoryManager. For example, priority 5 with any other
	 * registry logs a warning and falls through to getRepository.
	 */
	public CommandSession(RepositoryRoot repository, CommandEnvironment config, int priority) throws NorteRexException {
		this.repository = repository;
		this.config = config;
		env = config.getEnv();
		// Commands get the environment root as their directory, not the repository's own
		// directory.
		directory = config.getRoot();
		HgRepositoryRegistry pool = config.getPool();
		// Priority works only with a PoolingRepositoryManager; otherwise it falls back to 0 with a warning.
		if (priority != 0 && !(pool instanceof PoolingRepositoryManager)) {
			priority = 0;
			log.warn("Can't set priority for pool " + pool);
		}
		File file = repository.getDirectory();
		if (priority != 0) {
			session = (HgRepository) ((PoolingRepositoryManager) pool).openWithPriority(file, priority);
		} else {
			session = pool.getRepository(file);
		}
		// If openWith throws a NorteRexException, the entry obtained from the pool is released
		// before the exception is rethrown unchanged.
		try {
			// The script runner here is created for the repository directory, whereas
			// CommandEnvironment.createRunner creates one for the environment root.
			session.openWith(config.getFactory(), config.getSettings().create(file, false, null));
		} catch (NorteRexException e) {
			session.release();
			throw e;
		}
	}

	/**
	 * Makes the session usable in try-with-resources, so the repository taken from the pool is
	 * handed back on exit.
	 */
	@Override
	public void close()
	{
		release();
	}

	public RepositoryRoot getRepository()
	{
		return repository;
	}

	public HgRepository getSession()
	{
		return session;
	}

	public MercurialCommand getEnv()
	{
		return env;
	}

	public void release()
	{
		session.release();
	}

	/**
	 * Unlike the other factories, this one builds its command from the session itself and the
	 * environment's repository rather than from session.getState().
	 */
	public StatusCommand2 log()
	{
		return StatusCommand2.create(session, new ContextHolder(config.getEnv().getRepository()));
	}

	/**
	 * Every factory call returns a new command object; the ones taking a repository all get this
	 * session's repository, its state as runner and the environment root.
	 */
	public AddCommand add()
	{
		return new AddCommand(repository, session.getState(), directory);
	}

	/**
	 * Identify, cat and the annotator receive only the runner, with no repository or directory.
	 */
	public IdentifyCommand identify()
	{
		return new IdentifyCommand(session.getState());
	}

	public AddRemoveCommand addRemove()
	{
		return new AddRemoveCommand(repository, session.getState(), directory);
	}

	public BackoutCommand backout()
	{
		return new BackoutCommand(repository, session.getState(), directory);
	}

	public BookmarkCommand bookmark()
	{
		return new BookmarkCommand(repository, session.getState(), directory);
	}

	public BranchCommand branch()
	{
		return new BranchCommand(repository, session.getState(), directory);
	}

	public CatCommand cat()
	{
		return new CatCommand(session.getState());
	}

	public AnnotateCommand getAnnotator()
	{
		return new AnnotateCommand(session.getState());
	}

	/**
	 * Reads files of revisions through {@link #cat()}.
	 */
	public RevisionReader getRevisionReader()
	{
		// A new CatCommand is created for each reader.
		return new RevisionReader(cat());
	}

	public CommitCommand commit()
	{
		return new CommitCommand(repository, session.getState(), directory);
	}

	public HgLogFetcher logFetcher()
	{
		// The log fetcher is given the HgRepository session itself instead of its state.
		return new HgLogFetcher(session);
	}

	public MergeCommand merge()
	{
		return new MergeCommand(repository, session.getState(), directory);
	}

	public GraftCommand graft()
	{
		return new GraftCommand(repository, session.getState(), directory);
	}

	public PatchQueueCommand patchQueue()
	{
		return new PatchQueueCommand(repository, session.getState(), directory);
	}

	public PullCommand pull()
	{
		return new PullCommand(repository, session.getState(), directory);
	}

	public PushCommand push()
	{
		return new PushCommand(repository, session.getState(), directory);
	}

	public RemoveCommand remove()
	{
		return new RemoveCommand(repository, session.getState(), directory);
	}

	public ResolveCommand resolve()
	{
		return new ResolveCommand(repository, session.getState(), directory);
	}

	public UnresolveCommand unresolve()
	{
		return new UnresolveCommand(repository, session.getState(), directory);
	}

	public ForgetCommand forget()
	{
		return new ForgetCommand(repository, session.getState(), directory);
	}

	public HgRenameCommand rename()
	{
		return new HgRenameCommand(repository, session.getState(), directory);
	}

	public ExportCommand export()
	{
		return new ExportCommand(repository, session.getState(), directory);
	}

	public ImportCommand importChanges()
	{
		return new ImportCommand(repository, session.getState(), directory);
	}

	public PurgeCommand purge()
	{
		return new PurgeCommand(repository, session.getState(), directory);
	}

	public RebaseCommand rebase()
	{
		return new RebaseCommand(repository, session.getState(), directory);
	}

	public HgRevertCommand revert()
	{
		return new HgRevertCommand(repository, session.getState(), directory);
	}

	public TagCommand tag()
	{
		return new TagCommand(repository, session.getState(), directory);
	}

	public StatusCommand status()
	{
		return new StatusCommand(repository, session.getState(), directory);
	}

	public PhaseCommand phase()
	{
		return new PhaseCommand(repository, session.getState(), directory);
	}

	public UpdateCommand update()
	{
		return new UpdateCommand(repository, session.getState(), directory);
	}

	public StripCommand strip()
	{
		return new StripCommand(repository, session.getState(), directory);
	}

	public UnbundleCommand unbundle()
	{
		return new UnbundleCommand(repository, session.getState(), directory);
	}

	public ShelveManager getShelveOperations()
	{
		return new ShelveManager(repository, session.getState(), directory);
	}
}
