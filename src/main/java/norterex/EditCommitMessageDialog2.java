/*
 * Shows a given commit message in a TextOption editor and, on confirmation, keeps the editor's
 * text for getMessage.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EditCommitMessageDialog2 extends ValidatedDialog {

	private final TextOption messageEditor;

	private String message;


	public EditCommitMessageDialog2 (@Nullable String message, @NotNull TextOption messageEditor, @NotNull DialogParent context, WindowStateProvider windowStates)
	{
		super(268437616, "Edit commit message", "Enter the new commit message.", null, context);

		this.messageEditor = messageEditor;
		this.message = message;

		setTitle("Edit Commit Message");
		affirmativeAction().setName("Set Message");
		setSettings("editMessage", 500, windowStates);
	}


	@Override
	protected @NotNull Control createContent (@NotNull Composite parent)
	{
		// The editor's control is created before the message is set and before the editor is
		// attached to the dialog layout.
		final Control editor = messageEditor.createCheckingControl(getLog(), null, parent);
		messageEditor.setMessage(message);
		messageEditor.attachTo(this.layout);

		return editor;
	}


	@Override
	protected void onAffirmation ()
	{
		// A null message from the editor stops confirmation here: the base dialog's affirmation
		// does not run, and getMessage then returns null.
		message = messageEditor.getMessage();
		if (message == null) {
			return;
		}
		super.onAffirmation();
	}


	@NotNull
	public String getMessage ()
	{
		return message;
	}

}
