/*
 * Dialog task behind RepositoryListLoader's retry prompt. It opens EditConfigurationDialog with
 * the loader's services and the failure message, and closes the repository page when the chosen
 * option is -1.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RetryPromptDialog extends DialogTask {

	final String message;
	final RepositoryListLoader owner;

	RetryPromptDialog(RepositoryListLoader owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	@NotNull
	protected BaseDialog createDialog() {
		EditConfigurationDialog dialog = new EditConfigurationDialog(this.owner.providerFactory, this.owner.credentials, this.owner.hostingProvider, this.message, this.owner.executor, this.owner.dialogParent);
		if (dialog == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return dialog;
		}
	}

	@Override
	public void handleOption(int option) {
		// The base handling runs first, and only option -1 also closes the page.
		super.handleOption(option);
		if (option == -1) {
			this.owner.page.openShell();
		}

	}
}
