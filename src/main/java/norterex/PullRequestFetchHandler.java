package norterex;

import org.jetbrains.annotations.NotNull;

class PullRequestFetchHandler extends RowSelectionFilter {
	
	PullRequestFetchHandler
		(final AuthenticationPreferencesPage owner,
		 final RowSelectionModel model,
		 final AcceleratorTable client,
		 final Hunk callback) {
		
		super(model);
		
		this.owner = owner;
		this.client = client;
		this.callback = callback;
	}
	
	/**
	 * Checks whether a single item is selected
	 * 
	 * @param model An associated selection model
	 */
	@Override
	protected boolean checkActive(@NotNull final RowSelectionModel model) {
		
		// Active only when exactly one row yields a single item, because the credentials of one
		// item are shown.
		return super.checkActive(model) && model.getSingleItem() != null;
	}
	
	/**
	 * Requests the credentials of the selected item and shows
	 * them in a password dialog
	 * 
	 * @param model The associated selection model
	 */
	protected void processItem(@NotNull final RowSelectionModel model) {
		
		// The table takes the focus back, also when nothing is selected.
		client.setFocus();
		
		final VcsItem arg = (VcsItem) model.getSingleItem();
		
		// The selection may change between the activity check and execution, so a missing item is
		// tolerated here.
		if (arg == null)
			return;
		
		final CredentialStore store = arg.getNode();

		// The password dialog is opened from the task passed here, after the store has handled the
		// request through the callback.
		store.storePassword
			(callback,
			 new ShowPasswordCallback(this, store, arg));
	}
	
	@Override
	protected void performOn(@NotNull final Object target) {

		processItem((RowSelectionModel) target);
	}
	
	@Override
	protected boolean isApplicableTo(@NotNull final Object target) {
		
		return checkActive((RowSelectionModel) target);
	}
	
	
	final AuthenticationPreferencesPage owner;
	
	final AcceleratorTable client;
	
	final Hunk callback;
}
