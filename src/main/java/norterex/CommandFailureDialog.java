/*
 * Dialog task that builds an error dialog titled "Command Failed" for the stored exception, using
 * the modality and parent fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommandFailureDialog extends DialogTask {

	final NorteRexException command;
	final boolean modal;
	final DialogParent context;

	CommandFailureDialog(NorteRexException command, boolean modal, DialogParent context) {
		this.command = command;
		this.modal = modal;
		this.context = context;
	}

	@Override
	@NotNull
	protected BaseDialog createDialog() {
		final BaseDialog dialog = ErrorDialogs.createErrorDialog(command, "Command Failed", modal, context);
		if (dialog == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return dialog;
	}

}
