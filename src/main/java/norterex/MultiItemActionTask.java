/*
 * Menu action for a tool when several commits fit its single commit parameter. Running it opens a
 * one-commit selection dialog over the stored items, and ToolRunTask runs the tool with the chosen
 * item; the action applies to any selection.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class MultiItemActionTask extends ContextAction {
	final List items;
	final EditorSetting target;
	final RepositoryRoot request;
	final ToolActionFactory builder;

	MultiItemActionTask(ToolActionFactory builder, Object selectable, List items,
						EditorSetting target, RepositoryRoot repo) {
		super(selectable);

		this.builder = builder;
		this.items = items;
		this.target = target;
		this.request = repo;
	}

	@Override
	protected boolean isApplicableTo(@NotNull Object selectable) {
		return true;
	}

	protected void runMultiAction(@NotNull Object selectable) {
		// The dialog gets its parent from the factory's view context, so every dialog opened from
		// one factory shares that parent.
		SelectToolCommitDialog dialog = new SelectToolCommitDialog(this.items, this.builder.repo.getDialogParent());
		dialog.show(new ToolRunTask(this, dialog));
	}

	@Override
	protected void performOn(@NotNull Object selectable) {
		runMultiAction(selectable);
	}
}
