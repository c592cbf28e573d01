/*
 * Builds context-menu actions that run configured external tools on one or two groups of selected
 * commits or refs. Only tools whose starter takes the commit parameter are considered. When a
 * single candidate remains, the tool gets a ready SingleActionTask. Several candidates give a
 * dialog-backed MultiItemActionTask or PairActionTask instead. Every created task is registered
 * and kept in tasks until dispose unregisters and forgets them all, so tasks accumulate across
 * builds until then.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolActionFactory {
	/**
	 * Holds every task registered by addTask so that dispose can unregister them.
	 */
	private final List tasks = new ArrayList();
	private final Object context;
	private final ToolRegistry source;
	final ViewActionContext repo;
	final RemoteCatalog options;

	public ToolActionFactory(Object context, ToolRegistry source,
							 ViewActionContext repo, RemoteCatalog options) {
		this.context = context;
		this.source = source;
		this.repo = repo;
		this.options = options;
	}

	/**
	 * Each element of actions is a list of candidate items. With one list, single-commit actions
	 * are built. With two lists, pair actions are built. With zero or more than two lists, nothing
	 * is added.
	 */
	public void buildMenus(Set actions, RepositoryRoot repo, MenuAccessor menu) {
		for (Iterator i = this.source.getTools().iterator(); i.hasNext();) {
			EditorSetting tool = (EditorSetting) i.next();
			if (!tool.getFileStarter().getParameterNames().contains(EditorSetting.commitKey.getKey())) {
				continue;
			}

			if (actions.size() == 1) {
				List nodes = (List) actions.iterator().next();
				if (1 <= nodes.size()) {
					addSingleItemAction(tool, nodes, repo, menu);
				}
			} else if (actions.size() == 2) {
				// The ActionListComparator sorts by the first element's path, so for lists [b] and
				// [a] the source becomes [a] and the destination [b].
				Iterator k = CollectionUtils.sortedCopy(actions, new ActionListComparator(this)).iterator();
				List nodes = (List) k.next();
				List others = (List) k.next();
				addMultiItemAction(tool, nodes, others, repo, menu);
			}
		}
	}

	/**
	 * Accepts only a selection made entirely of RefItems; a null source or any other node type
	 * adds no menu items.
	 */
	public void buildFromList(@Nullable List source, @NotNull RepositoryRoot repo, @NotNull MenuAccessor menu) {
		if (source == null) {
			return;
		}

		Set set = new HashSet();
		for (Iterator iterator = source.iterator(); iterator.hasNext();) {
			Node3 entry = (Node3) iterator.next();
			if (!(entry instanceof RefItem)) {
				// One non-ref entry empties the set, so a mixed selection produces no actions at
				// all.
				set.clear();
				break;
			}

			// Each branch becomes its own singleton list, and the HashSet merges equal lists, so
			// two items on the same branch give one list and single-commit actions.
			set.add(Collections.singletonList(((RefItem) entry).getBranch()));
		}

		buildMenus(set, repo, menu);
	}

	public void dispose() {
		for (Iterator iterator = this.tasks.iterator(); iterator.hasNext();) {
			ContextAction task = (ContextAction) iterator.next();
			task.unregister();
		}

		this.tasks.clear();
	}

	private void addTask(String title, ContextAction task, @NotNull MenuAccessor menu) {
		task.setName(title);
		task.register();

		this.tasks.add(task);
		menu.addItem(task);
	}

	/**
	 * Adds a directly runnable action only when the initialized invocation is valid; with dest
	 * null the title is just the tool name, otherwise it reads, for example, "Tool: a -> b".
	 */
	private void addDiffAction(@NotNull EditorSetting tool, @NotNull Titled src, @Nullable Titled dest, @NotNull RepositoryRoot repo, @NotNull MenuAccessor menu) {
		ToolInvocation runner = ToolInvocation.create(tool, this.repo.getCommandHost(), this.options, this.repo.getDialogParent());

		String title = tool.getName();
		if (dest != null) {
			title += ": " + BranchName.displayNameOf(src) + " -> " + BranchName.displayNameOf(dest);
		}

		// Variables are resolved in the title using the same invocation that is initialized below.
		title = runner.resolveVariables(title);

		runner.initialize(null, null, Collections.emptyList(), src, dest, repo.getDirectory(), RepositoryTask.findOriginUrl(repo));

		if (runner.isValid()) {
			SingleActionTask task = new SingleActionTask(this, this.context, runner);
			addTask(title, task, menu);
		}
	}

	/**
	 * Requires the tool to use commit tokens in single mode. Exactly one filtered item gives a
	 * direct action, and several give a dialog action with an ellipsis title. No remaining items
	 * adds nothing.
	 */
	private void addSingleItemAction(@NotNull EditorSetting tool, @NotNull List branches, @NotNull RepositoryRoot repo, @NotNull MenuAccessor menu) {
		if (!tool.usesCommitTokens(false)) {
			return;
		}

		List filteredBranches = filterItems(branches, tool);
		if (filteredBranches.size() == 1) {
			addDiffAction(tool, (Titled) filteredBranches.get(0), null, repo, menu);
		} else if (filteredBranches.size() > 1) {
			String title = DialogStrings.appendEllipsis(tool.getName());
			MultiItemActionTask task = new MultiItemActionTask(this, this.context, filteredBranches, tool, repo);
			addTask(title, task, menu);
		}
	}

	/**
	 * With exactly one item on each side, two direct actions are added, a -> b and b -> a.
	 * Otherwise, if both sides are non-empty, one dialog action with an ellipsis title is added,
	 * and if either side is empty, nothing is added.
	 */
	private void addMultiItemAction(@NotNull EditorSetting tool, @NotNull List src, @NotNull List dest, @NotNull RepositoryRoot repo, @NotNull MenuAccessor menu) {
		if (!tool.usesCommitTokens(true)) {
			return;
		}

		List filteredSrc = filterItems(src, tool);
		List filteredDest = filterItems(dest, tool);
		if ((filteredSrc.size() == 1) && (filteredDest.size() == 1)) {
			addDiffAction(tool, (Titled) filteredSrc.get(0), (Titled) filteredDest.get(0), repo, menu);
			addDiffAction(tool, (Titled) filteredDest.get(0), (Titled) filteredSrc.get(0), repo, menu);
		} else if ((filteredSrc.size() >= 1) && (filteredDest.size() >= 1)) {
			String title = DialogStrings.appendEllipsis(tool.getName());
			PairActionTask task = new PairActionTask(this, this.context, filteredSrc, filteredDest, tool, repo);
			addTask(title, task, menu);
		}
	}

	/**
	 * Filters a copy, so the caller's list is never changed. getForRefs TRUE keeps only
	 * TitledEntry items, FALSE keeps only LabeledValue items, and null keeps everything.
	 */
	private List filterItems(List source, EditorSetting criteria) {
		Boolean requiresRef = criteria.getForRefs();
		List output = new ArrayList(source);

		if (Boolean.TRUE.equals(requiresRef)) {
			for (Iterator iterator = output.iterator(); iterator.hasNext();) {
				Titled entry = (Titled) iterator.next();
				if (!(entry instanceof TitledEntry)) {
					iterator.remove();
				}
			}
		} else if (Boolean.FALSE.equals(requiresRef)) {
			for (Iterator iterator = output.iterator(); iterator.hasNext();) {
				Titled item = (Titled) iterator.next();
				if (!(item instanceof LabeledValue)) {
					iterator.remove();
				}
			}
		}

		return output;
	}
}
