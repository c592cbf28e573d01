/*
 * Menu action for a two-commit tool when either side has more than one candidate. Running it opens
 * the from/to dialog over both lists, and PairRunTask runs the tool with the chosen pair; the
 * action applies to any selection.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class PairActionTask extends ContextAction {
	final List items;
	final List secondItems;
	final EditorSetting target;
	final RepositoryRoot request;
	final ToolActionFactory builder;

	PairActionTask(ToolActionFactory builder, Object selectable, List src,
				   List dest, EditorSetting tool, RepositoryRoot repo) {
		super(selectable);

		this.builder = builder;
		this.items = src;
		this.secondItems = dest;
		this.target = tool;
		this.request = repo;
	}

	@Override
	protected boolean isApplicableTo(@NotNull Object selectable) {
		return true;
	}

	protected void runPairAction(@NotNull Object selectable) {
		// items fill the From field and secondItems fill the To field, matching the src and dest
		// order chosen by the factory.
		SelectCommitsDialog dialog = new SelectCommitsDialog(this.items, this.secondItems, this.builder.repo.getDialogParent());
		dialog.show(new PairRunTask(this, dialog));
	}

	@Override
	protected void performOn(@NotNull Object selectable) {
		runPairAction(selectable);
	}
}
