/*
 * Drives a find-object popup over repositories, groups, refs and commits. executeAction opens a
 * FindObjectPopup that holds this finder; the popup matches repositories and groups itself and
 * calls getInitialSelection to decide whether ref loading runs. collectMatches and
 * collectCommitMatches turn a lowercase filter into ref and commit items. Subclasses decide what a
 * chosen ref or target does, and checkOutRef serves their check-out button; the two factories
 * build the branches-view and graph variants.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public abstract class FindObjectBase extends UiAction {
	private static final Logger2 LOG = LoggerFactory.getLogger("findObject");

	/**
	 * Created once per finder and passed to every popup it opens, so all popups of this action
	 * share the same holder.
	 */
	private final ValueHolder2 refSet = new ValueHolder2();

	final RepositoryContext3 repository;
	private final DateFormatSource commitFormatter;
	private final StashSettingsProvider context;
	private final BranchCallback actionRunner;
	private final SuppressionStore settings;
	private final WindowStateProvider layoutStore;
	final ViewActionContext taskRunnerHost;
	private final DialogParent owner;

	protected abstract @Nullable Changeset getInitialSelection();

	protected abstract void onRefChosen(BranchName ref, Changeset currentHandle);

	protected abstract void onTargetChosen(Pathed target, Changeset currentHandle);

	public static UiAction createBranchFinder(
			StashViewModel repositoryBranches,
			ChangeListener6 logOpener,
			RepositoryContext3 repository,
			DateFormatSource commitFormatter,
			StashSettingsProvider context,
			BranchCallback actionRunner,
			SuppressionStore settings,
			WindowStateProvider layoutStore,
			ViewActionContext taskRunnerHost,
			DialogParent owner) {
		return new BranchObjectFinder(repository, commitFormatter, context, actionRunner, settings,
				layoutStore, taskRunnerHost, owner, repositoryBranches, owner, logOpener, taskRunnerHost);
	}

	public static UiAction createGraphFinder(
			RepositoryNode graph,
			RevealAction2 graphActions,
			GitLogGraph revealer,
			RepositoryContext3 repository,
			DateFormatSource commitFormatter,
			StashSettingsProvider context,
			BranchCallback actionRunner,
			SuppressionStore settings,
			WindowStateProvider layoutStore,
			ViewActionContext taskRunnerHost,
			DialogParent owner) {
		return new GraphObjectFinder(repository, commitFormatter, context, actionRunner, settings,
				layoutStore, taskRunnerHost, owner, owner, graph, graphActions, revealer);
	}

	protected FindObjectBase(
			RepositoryContext3 repository,
			DateFormatSource commitFormatter,
			StashSettingsProvider context,
			BranchCallback actionRunner,
			SuppressionStore settings,
			WindowStateProvider layoutStore,
			ViewActionContext taskRunnerHost,
			DialogParent owner) {
		this.repository = repository;
		this.commitFormatter = commitFormatter;
		this.context = context;
		this.actionRunner = actionRunner;
		this.settings = settings;
		this.layoutStore = layoutStore;
		this.taskRunnerHost = taskRunnerHost;
		this.owner = owner;
	}

	/**
	 * Each call builds a new popup, whose layout settings are stored in the layout store under the
	 * "findObject" key.
	 */
	@Override
	protected void executeAction() {
		FilterableListPanel g = new FindObjectPopup(this, "Find Object", "Repository Path, Commit ID or Ref", this.refSet, this.owner);
		g.setSettings("findObject", 400, this.layoutStore);
		g.open();
	}

	/**
	 * Remote-tracking refs go through checkoutBranch with a prepared checkout action, and other
	 * refs queue a plain CheckoutOperation whose output is labelled "Check Out".
	 */
	protected void checkOutRef(BranchName ref, RepositoryRoot repo) {
		TaskQueue taskQueue = this.taskRunnerHost.getTaskQueue();
		if (ref.isRemoteTracking(true)) {
			CheckoutSelection.checkoutBranch(ref, repo, taskQueue, CheckoutSelection.checkoutAction(repo, taskQueue, this.context, this.actionRunner, this.settings, this.owner));
		} else {
			taskQueue.execute(new CheckoutOperation(repo, CheckoutSelection.of(ref, null, false, false), this.context, this.actionRunner, this.owner), new BaseOutputSource("Check Out"));
		}
	}

	/**
	 * Matching is a substring test of the lowercased ref title against filter, so filter must
	 * already be lowercase, which applyFilter ensures. A NorteRexException while reading refs is
	 * swallowed before anything is appended, leaving list unchanged.
	 */
	final void collectMatches(String filter, GitRepositoryHandle repo, Changeset changeset, List list) {
		try {
			if (false) throw (NorteRexException) null;
			List localBranches = new ArrayList<Object>();
			List remoteBranches = new ArrayList<Object>();
			List tags = new ArrayList<Object>();
			BranchRefs2.collectRefs(RefSource.open(repo.getRepository(), false), localBranches, remoteBranches,
					tags, (ref) -> {
						String name = ref.getTitle();
						return name.toLowerCase().contains(filter);
					}, repo.getRepository());
			// Items are appended group by group, remote branches first, then tags, then local
			// branches, and each group is sorted on its own.
			this.appendSorted(remoteBranches, changeset, list);
			this.appendSorted(tags, changeset, list);
			this.appendSorted(localBranches, changeset, list);
		} catch (NorteRexException ignored) {
		}
	}

	/**
	 * Sorts the source group in place with CommitRefComparator and appends one item per ref, bound
	 * to changeset.
	 */
	private void appendSorted(List list, Changeset changeset, List list1) {
		list.sort(new CommitRefComparator(this));
		for (CommitRefProvider n : (List<CommitRefProvider>)list)
			list1.add(new FindObjectItem(n.getRef(), changeset));
	}

	/**
	 * Resolves filter as a revision, and a resolve failure adds nothing. Commits are listed only
	 * when few match: at most 10, or at most 5 when list already holds items, so a filter
	 * resolving to 7 commits after 3 ref hits adds none.
	 */
	final void collectCommitMatches(String filter, GitRepositoryHandle repo, Changeset changeset, List list) {
		List commits = new ArrayList();
		try {
			repo.resolveRevisionsInto(filter, commits);
		} catch (NorteRexException ignored) {
		}

		int limit = 10;
		if (list.size() > 0)
			limit = 5;

		if (commits.size() > limit)
			return;

		List infos = new ArrayList(commits.size());
		for (TextSource2 commit : (List<TextSource2>)commits) {
			GitCommitInfo info;
			try {
				if (false) throw (NorteRexException) null;
				info = repo.getCommitInfo(commit);
			} catch (NorteRexException ex) {
				LOG.error("Could not read commit " + commit);
				continue;
			}
			infos.add(info);
		}
		// Orders by author time, and when either date is missing the pair is ordered by
		// compareNulls instead.
		infos.sort((Comparator<GitCommitInfo>)(l, r) -> {
			Date ld = l.getAuthorDate();
			Date rd = r.getAuthorDate();
			if (ld != null && rd != null) {
				return Comparisons.compareLongs(ld.getTime(), rd.getTime());
			}
			return Comparisons.compareNulls(ld, rd);
		});
		for (GitCommitInfo info : (List<GitCommitInfo>)infos) {
			list.add(new FindObjectItem(info, changeset, this.commitFormatter.getFormatter()));
		}
	}

	/**
	 * Both refresh methods ask the repository context to reload refs with false, one for a single
	 * repository and one for every repository in the group.
	 */
	void refreshRepository(Repository repo) {
		this.repository.refreshRefs(Collections.singleton(repo), false);
	}

	void refreshGroup(RepositoryGroup group) {
		Set set = this.repository.getRootNode().getGroupRepositories(group);
		this.repository.refreshRefs(set, false);
	}
}
