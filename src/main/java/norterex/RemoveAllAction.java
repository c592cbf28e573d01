package norterex;

class RemoveAllAction extends UiAction {

	RemoveAllAction(final AuthenticationPreferencesPage owner) {

		this.owner = owner;
	}

	@Override
	protected void executeAction() {

		// The dialog is configured with the owner's settings; the unnamed false and null arguments
		// are passed as they stand.
		final CheckboxDialog dialog = new CheckboxDialog
			("Remove All", // Title
			 "Are you sure to remove all known credentials?", // Summary
			 "You will have to re-enter all authentication details.", // Description
			 "Remove All", // Affirmative button
			 false,
			 null,
			 owner.parent);

		/*
		 * Bind the dialog to the affirmative action
		 */
		dialog.showAndRunOnConfirm(new RemoveAllListener(this));
	}


	final AuthenticationPreferencesPage owner;
}
