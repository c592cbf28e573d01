/*
 * Turns collected file changes into rescans and also supplies client environments. buildFinisher
 * asks the RefreshLoaderFactory for a loader covering the modified repositories and returns a
 * finisher that builds scan filters per repository directory, reports the same areas to
 * FileMonitorController, and hands the filters plus an optional reveal of the first command's
 * result to that loader. The environment methods all delegate to EnvironmentServices with the
 * callback's shell source.
 */
package norterex;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class RepositoryRefreshTask extends RefreshOwner implements TaskQueue, PrioritizedEnvironmentFactory
{
	private static final Logger2 LOG=LoggerFactory.getLogger("norterex.log.refresh");

	private final RefreshLoaderFactory refreshTaskFactory;
	private final EnvironmentServices environmentFactory;
	private final EdtHolder repositoryContext;


	public RepositoryRefreshTask(
			final @NotNull TaskRunner3 requestDispatcher,
			final @NotNull EnvironmentServices environmentFactory,
			final @NotNull EdtHolder callback,
			final @NotNull CommandOutputManager outputManager,
			final @NotNull RefreshLoaderFactory refreshTaskFactory)
	{
		super(requestDispatcher,callback,outputManager);
		this.environmentFactory=environmentFactory;
		this.repositoryContext=callback;
		this.refreshTaskFactory=refreshTaskFactory;
	}


	@Override
	protected RefreshFinisher buildFinisher(
			final Set modifiedRepositories,
			final CommandSource firstCommand)
	{
		// The loader is created once per buildFinisher call, not on each finish.
		final ModelLoader refreshTask=refreshTaskFactory.createRefreshTask(modifiedRepositories);

		return new RefreshFinisher()
		{
			public void finish(@NotNull FileSet modification,@NotNull ProgressMonitor monitor,@NotNull CancelToken cancelToken) throws NorteRexException
			{
				Revelation visBuilder=null;
				// A reveal is prepared only when the first command is a repository command with a
				// non-null result; otherwise applyModel gets null.
				if (firstCommand instanceof AbstractRepositoryCommand)
				{
					final TextSource2 result=((AbstractRepositoryCommand)firstCommand).getResult();
					visBuilder=result!=null ? new Revelation(result,null,RevealMode.SET,true,true) : null;
				}

				final FileSet newScanmap=FileSet.create();
				try
				{
					// Read once, so every directory in this finish uses the same monitor decision.
					final boolean useFileMonitor=refreshTask.isReady();
					Iterator i=modification.keySet().iterator();
					while (i.hasNext())
					{
						File repositoryDirectory=(File)i.next();

						newScanmap.add(repositoryDirectory);						

						Set pathSet=modification.get(repositoryDirectory);
						// Three cases: with no monitor and no paths the whole tree is rescanned
						// from ROOT at infinite depth; with no monitor but paths, the git
						// directory plus every path; with a ready monitor only auto-refresh paths.
						// E.g. a ready monitor with one auto-refresh and one other path scans only
						// the first.
						if (!useFileMonitor && pathSet.isEmpty())
						{
							LOG.debug("No file monitor, no refresh-paths, hence doing recursive refresh.");
							newScanmap.put(repositoryDirectory,new ScanFilter(UnixPath.ROOT,DepthLevel.INFINITY));
							FileMonitorController.fileChanged(repositoryDirectory,DepthLevel.INFINITY);
						}
						else
						{
							if (!useFileMonitor)
							{
								// refresh at least the .git/-area
								LOG.debug("No file monitor, hence refreshing at least .git/-admin area.");
								newScanmap.put(repositoryDirectory,new ScanFilter(GitRepositoryHandle.GIT_DIR_NAME,DepthLevel.INFINITY));
								FileMonitorController.fileChanged(repositoryDirectory,DepthLevel.INFINITY);
							}
							Iterator j=pathSet.iterator();
							while (j.hasNext())
							{
								PathRefreshRequest change=(PathRefreshRequest)j.next();

								if (change.isAutoRefresh() || !useFileMonitor)
								{
									UnixPath path=change.getCommand();
									DepthLevel depth=change.getState();
									newScanmap.put(repositoryDirectory,new ScanFilter(path,depth));
									// Each scanned path is reported to FileMonitorController at
									// the same depth, joined under the repository directory
									// without its leading slash.
									FileMonitorController.fileChanged(new File(repositoryDirectory,path.withoutLeadingSlash()),depth);									
								}
							}
						}
					}
				}
				finally
				{
					// In finally, so the loader receives the filters gathered so far even when the
					// loop throws; the exception still propagates afterwards.
					refreshTask.applyModel(newScanmap,visBuilder);
				}
			}
		};
	}


	@Override
	public @NotNull ClientEnvironment createClientEnvironment(final @NotNull RepositoryRoot repository)
	{
		// Plain environments pass 0 as the subcommand count, while the prioritized variant passes
		// the caller's count.
		return environmentFactory.createEnvironment(repository,0,false,repositoryContext.asShellSource());
	}


	@Override
	public @NotNull ClientEnvironment createPrioritizedEnvironment(final @NotNull RepositoryRoot repository,final int subcommandCount)
	{
		return environmentFactory.createEnvironment(repository,subcommandCount,false,repositoryContext.asShellSource());
	}


	protected EnvironmentFactory createFileStatus(final CommandRunner2 modification)
	{
		// The argument is not read and the local flag is always false; encodeRequest returns this
		// factory.
		return new ClientEnvironmentFactory(environmentFactory,false,repositoryContext.asShellSource());
	}


	@Override
	protected EnvironmentFactory encodeKey(final CommandSource command)
	{
		// The local flag is true only for LocalSource commands.
		return new ClientEnvironmentFactory(environmentFactory,command instanceof LocalSource,repositoryContext.asShellSource());
	}


	@Override
	protected Object encodeRequest(final CommandRunner2 modification)
	{
		return createFileStatus(modification);
	}
}
