/*
 * Tracks up to three directory watchers per GitDirs in a map that is only touched inside
 * synchronized methods. startRefreshing creates the watchers and starts them on the executor, and
 * pauseRefreshing deactivates them in place. resumeRefreshing reactivates them and turns their
 * reported paths, plus the caller's paths, into one ChangeSet2, while stopRefreshing removes and
 * disposes them. Pause, resume and stop do nothing useful for a GitDirs that was never started,
 * and a GitDirs cannot be started again until it is stopped.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the refresh nodes of each registered repository.
 */
public class RefreshManager {
	private static final Logger2 log = LoggerFactory.getLogger("norterex.log.refresh");

	private final Map refreshStates;
	private final CommitSelectionTarget cache;
	private final TaskContext executor;
	private final FileMonitor gitStatus;
	private final ActivityState settings;

	public RefreshManager(@NotNull CommitSelectionTarget cache,
						  @NotNull TaskContext executor,
						  @NotNull FileMonitor gitStat,
						  @NotNull ActivityState settings) {
		this.refreshStates=new HashMap();
		this.cache=cache;
		this.executor=executor;
		this.gitStatus=gitStat;
		this.settings=settings;
	}

	public synchronized void startRefreshing( @NotNull GitDirs gitDirs) {
		// A second start for the same GitDirs fails this assertion.
		Assertions.check(!refreshStates.containsKey(gitDirs));

		File gitDir=gitDirs.getGitDir();
		File workDir=gitDirs.getWorkTree();
		File commonDir=gitDirs.getCommonDir();
		FileRefreshNode node1,node2=null; DeleteMergedBranchAction root=null;

		// With a work tree, the main watcher covers the work tree non-recursively. The git
		// directory gets its own recursive watcher, and the common directory a third, only when
		// relativize(workDir,gitDir) returns null. Without a work tree, one recursive watcher
		// covers the git directory.
		if(workDir!=null){
			node1=new FileRefreshNode(workDir,false,workDir,cache,gitStatus,settings,executor);
			if(PathUtils2.relativize(workDir,gitDir)==null){
				node2=new FileRefreshNode(gitDir,true,workDir,cache,gitStatus,settings,executor);
				if(commonDir!=null){ root=new DeleteMergedBranchAction(commonDir,workDir,cache, gitStatus,settings,executor); }
			}
		}
		else{ node1=new FileRefreshNode(gitDir,true,gitDir,cache,gitStatus,settings,executor); }

		RefreshNodes nodes=new RefreshNodes(node1,node2,root);
		refreshStates.put(gitDirs,nodes);

		// The map entry exists before the watchers start, so stop, pause or resume can find it
		// even while startWatching is still queued.
		executor.execute(()->{
			nodes.mainNode.startWatching(gitDir);
			if(nodes.auxNode!=null){ nodes.auxNode.startWatching(gitDir); }
			if(nodes.commonRootNode!=null){ nodes.commonRootNode.startWatching(Assertions.checkNotNull(commonDir)); }
		});
	}

	public synchronized void stopRefreshing( @NotNull GitDirs gitDirs) {
		// Removing first makes a repeated stop a no-op.
		RefreshNodes nodes=(RefreshNodes)refreshStates.remove(gitDirs);
		if(nodes==null){ return; }

		executor.execute(()->{
			nodes.mainNode.dispose();
			if(nodes.auxNode!=null){ nodes.auxNode.dispose(); }
			if(nodes.commonRootNode!=null){ nodes.commonRootNode.dispose(); }
		});
	}

	public synchronized void pauseRefreshing( @NotNull GitDirs gitDirs) {
		log.debug("Stop refreshing for "+gitDirs.getWorkingDir());
		RefreshNodes nodes=(RefreshNodes)refreshStates.get(gitDirs);
		if(nodes==null){ return; }

		nodes.mainNode.deactivate();
		if(nodes.auxNode!=null){ nodes.auxNode.deactivate(); }
		if(nodes.commonRootNode!=null){ nodes.commonRootNode.deactivate(); }
	}

	@NotNull
	public synchronized ChangeSet2 resumeRefreshing(@NotNull GitDirs gitDirs, @NotNull Set paths) {
		log.debug("Resume refreshing for "+gitDirs.getWorkingDir());

		RefreshNodes nodes=(RefreshNodes)refreshStates.get(gitDirs);
		// refs starts as a copy of the caller's paths. Paths from watchers whose collectChanges()
		// is true go to nodes2 and are later scanned recursively; the rest go to refs and are
		// scanned non-recursively.
		Set refs=new HashSet(paths),nodes2=new HashSet();
		boolean commonLog=false;

		if(nodes!=null){
			Set mainPaths=nodes.mainNode.activate();
			if(log.isDebugEnabled()){ log.debug("  mainPaths: "+mainPaths); }
			(nodes.mainNode.collectChanges()?nodes2:refs).addAll(mainPaths);
			if(nodes.auxNode!=null){
				Set auxPaths=nodes.auxNode.activate();
				if(log.isDebugEnabled()){ log.debug("  auxPaths: "+auxPaths); }
				(nodes.auxNode.collectChanges()?nodes2:refs).addAll(auxPaths);
			}
			if(nodes.commonRootNode!=null){
				Set commonPaths=nodes.commonRootNode.activate();
				if(log.isDebugEnabled()){ log.debug("  commonRootPaths: "+commonPaths); }
				// Common-directory paths are scanned on their own; only their log flag is kept and
				// their items are dropped.
				FileLocator refFilter=new FileLocator(Assertions.checkNotNull(gitDirs.getCommonDir()),true);
				commonLog=RepoPathScanner.scan(commonPaths,refFilter).isAllowLog();
			}
		}

		File base=gitDirs.getWorkingDir();
		ChangeSet2 set1=RepoPathScanner.scan(refs,new FileLocator(base,false));
		ChangeSet2 set2=RepoPathScanner.scan(nodes2,new FileLocator(base,true));

		Set refs2=new HashSet(set1.getItems(false,false));
		refs2.addAll(set2.getItems(false,false));
		// Flags are ORed and items united: if set1 allows the main refresh and set2 does not, the
		// result still allows it.
		return new ChangeSet2(set1.isAllowMain()||set2.isAllowMain(),set1.isAllowLog()||set2.isAllowLog()||commonLog,refs2);
	}

	/**
	 * Not synchronized; an IOException is logged and reported as false.
	 */
	public boolean canRefresh(){
		try{ return gitStatus.collectNow()&&!gitStatus.hasFailed(); }
		catch(IOException e){ log.error(e.getMessage(),e); return false; }
	}

	public synchronized void updateForFile(File top){
		Set keys=refreshStates.keySet();
		FileMonitorController[] filter=new FileMonitorController[0];
		for(Object key:keys){
			GitDirs gitDirs=(GitDirs)key;
			// Uses the first entry, in HashMap order, whose work tree or git directory equals top;
			// with no match an empty array goes to applyTo.
			if(Objects.equals(gitDirs.getWorkTree(),top)||Objects.equals(gitDirs.getGitDir(),top)){
				RefreshNodes nodes=(RefreshNodes)refreshStates.get(gitDirs);
				List filter2=new ArrayList();
				filter2.add(nodes.mainNode);
				if(nodes.auxNode!=null){ filter2.add(nodes.auxNode); }
				if(nodes.commonRootNode!=null){ filter2.add(nodes.commonRootNode); }
				filter=(FileMonitorController[])filter2.toArray(new FileMonitorController[filter2.size()]);
				break;
			}
		}
		RepoPathScanner.applyTo(top,filter);
	}

}
