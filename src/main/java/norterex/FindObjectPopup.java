/*
 * Popup list of find-object results for one finder. applyFilter ranks repositories and groups by
 * how the lowercase filter matches and sorts each tier by recent use, then by detail text. It
 * shows the result directly unless the filter is non-empty, an initial selection exists and the
 * task queue is idle; in that case a ReferenceLoader receives the list. acceptSelection stores the
 * chosen item, and refresh hands it to FindObjectItem.applyTo with the finder.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;

class FindObjectPopup extends FilterableListPanel {
	private final LabelRenderer popupList;
	private FindObjectItem selected;

	transient ChangeListenerSet pendingSearch;

	final FindObjectBase finder;

	FindObjectPopup(FindObjectBase finder, String title, String hint, ValueHolder2 refSet, DialogParent owner) {
		super(title, hint, refSet, owner);
		this.popupList = new LabelRenderer(new FindObjectRenderer(this));
		this.finder = finder;
	}

	/**
	 * Only the item, index and x/y position reach the renderer; size, selection state and colors
	 * are ignored here.
	 */
	protected void paintItem(FindObjectItem item, int n, int x, int y, int width, int height, boolean selected, Color background, Color border, Event event) {
		this.popupList.drawAligned(item, n, x, y, true, event);
	}

	@Override
	protected void openShell() {
		this.popupList.disposeLayout();
	}

	@Override
	protected void applyFilter(String filter) {
		filter = filter.toLowerCase();

		List exact = new ArrayList<Object>();
		List groups = new ArrayList<Object>();
		List repos = new ArrayList<Object>();
		Set assigned = new HashSet();

		ClientContext clientContext = this.finder.repository.getRootNode();
		for (Repository repository : (Set<Repository>)clientContext.getRepositories()) {
			String displayName = repository.getName();
			String lowerCaseName = displayName.toLowerCase();
			// Tiers: a name prefix goes to exact and a name substring goes to groups. Failing
			// both, a match in the absolute directory path goes to groups, labelled by that path.
			// With filter "core", "core-lib" is exact and "my-core" goes to groups.
			if (lowerCaseName.startsWith(filter)) {
				exact.add(new FindObjectItem(repository, displayName));
				assigned.add(repository);
				continue;
			}
			if (lowerCaseName.contains(filter)) {
				groups.add(new FindObjectItem(repository, displayName));
				assigned.add(repository);
				continue;
			}
			String path = repository.getAbsoluteDirectory().getAbsolutePath();
			String lowerCasePath = path.toLowerCase();
			if (lowerCasePath.contains(filter)) {
				groups.add(new FindObjectItem(repository, path));
				assigned.add(repository);
			}
		}
		Set clientContextGroups = clientContext.getGroups();
		for (RepositoryGroup repositoryGroup : (Set<RepositoryGroup>)clientContextGroups) {
			Set repositories = clientContext.getGroupRepositories(repositoryGroup);
			if (repositories.isEmpty())
				continue;
			String displayName = repositoryGroup.getName();
			String lowerCaseName = displayName.toLowerCase();
			// A non-empty group whose name matches enters exact or groups. Its members that were
			// not matched on their own are then listed as "[group] name"; assigned is not updated
			// here, so a repository in two matching groups is listed under each.
			if (lowerCaseName.startsWith(filter)) {
				exact.add(new FindObjectItem(repositoryGroup, displayName));
			} else if (lowerCaseName.contains(filter)) {
				groups.add(new FindObjectItem(repositoryGroup, displayName));
			} else {
				continue;
			}
			for (Repository repository : (Set<Repository>)repositories) {
				if (assigned.contains(repository))
					continue;
				repos.add(new FindObjectItem(repository, "[" + displayName + "] " + repository.getName(), displayName));
			}
		}
		// Sorting runs under the context's read lock, and repositories absent from the recently
		// used list come after the listed ones.
		clientContext.readLock();
		try {
			Map rankMap = CollectionUtils.indexMap(clientContext.getRecentlyUsed());
			RankComparator rankComparator = new RankComparator(this, rankMap);
			SortKeyProvider sortKeyComparator = new SortKeyProvider(this);
			ChainedComparator chainedComparator = new ChainedComparator(rankComparator, sortKeyComparator);
			exact.sort(chainedComparator);
			groups.sort(chainedComparator);
			repos.sort(chainedComparator);
		} finally {
			clientContext.readUnlock();
		}
		// With an empty filter every repository and every non-empty group is a prefix match, so
		// everything lands in exact and the member list stays empty.
		exact.addAll(groups);
		exact.addAll(repos);
		groups.clear();
		repos.clear();
		TaskQueue taskQueue = this.finder.taskRunnerHost.getTaskQueue();
		Changeset initialSelection = this.finder.getInitialSelection();
		// When the loader is installed the items are not shown here, and showItems receives them
		// only on the direct path.
		if (filter.length() != 0 && initialSelection != null && !taskQueue.isBusy()) {
			taskQueue.setRunner(new ReferenceLoader(this, initialSelection, filter, exact));
			return;
		}
		this.showItems(exact, null);
	}

	protected boolean acceptSelection(FindObjectItem selection) {
		this.selected = selection;
		return true;
	}

	@Override
	protected void refresh() {
		if (this.selected == null)
			return;
		this.selected.applyTo(this.finder);
	}

	@Override
	protected boolean isAcceptable(Object selection) {
		return this.acceptSelection((FindObjectItem)selection);
	}

	@Override
	protected void drawItem(Object item, int n, int x, int y, int width, int height, boolean selected, Color background, Color border, Event event) {
		this.paintItem((FindObjectItem)item, n, x, y, width, height, selected, background, border, event);
	}
}
