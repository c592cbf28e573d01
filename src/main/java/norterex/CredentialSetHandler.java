package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CredentialSetHandler extends RowSelectionFilter {

	CredentialSetHandler
		(final AuthenticationPreferencesPage owner, final RowSelectionModel model) {

		super(model);

		this.owner = owner;
	}

	/**
	 * Checks whether at least one item is selected.
	 *
	 * @param model An associated selection model
	 */
	@Override
	protected boolean checkActive(@NotNull final RowSelectionModel model) {

		// The inherited check must also pass, so an empty selection alone keeps the action
		// inactive.
		return super.checkActive(model) && model.getSelectionCount() > 0;
	}

	/**
	 * Unregisters every selected item and refreshes the owner page
	 */
	protected void removeCredentials(@NotNull final RowSelectionModel model) {

		// Every selected item is unregistered before a single refresh, so the page redraws once
		// rather than per item.
		for (VcsItem item : (Set<VcsItem>) model.getSelectionSet())
			item.unregister();

		owner.refresh();
	}

	@Override
	protected void performOn(@NotNull final Object target) {

		// The target is expected to be the same RowSelectionModel type the filter was built with.
		removeCredentials((RowSelectionModel) target);
	}

	@Override
	protected boolean isApplicableTo(@NotNull final Object target) {

		return checkActive((RowSelectionModel) target);
	}


	final AuthenticationPreferencesPage owner;
}
