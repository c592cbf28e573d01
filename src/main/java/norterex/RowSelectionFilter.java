/*
 * Context action that applies only when its target, a RowSelectionModel, is active; subclasses may
 * override checkActive to add conditions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class RowSelectionFilter extends ContextAction {
	protected RowSelectionFilter(final @NotNull RowSelectionModel model) {
		super(model);
	}

	protected boolean checkActive(final @NotNull RowSelectionModel details) {
		return details.isActive();
	}

	@Override
	protected boolean isApplicableTo(final @NotNull Object target) {
		return checkActive((RowSelectionModel)target);
	}
}
