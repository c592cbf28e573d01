/*
 * Shows a UserException on the UI thread. When the exception's source is an editor or an SWT
 * control, that widget is passed to DpiUtil.showCardsAbove and focused before a warning dialog is
 * queued. The dialog carries the message, the details and any action buttons.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

public final class ExceptionDisplay {
	public static void show(UserException exception, DialogParent parent) {
		UiThread.checkSwtThread();

		Object source = exception.getSource();
		if (source instanceof CheckableEditor) {
			CheckableEditor control = (CheckableEditor)source;
			Control item;
			// For a TextInputField the inner text control is the one passed on, while focus still
			// goes through the editor's own focus method.
			if (control instanceof TextInputField) {
				item = ((TextInputField)control).getTextControl();
			}
			else {
				item = control.getControl();
			}
			DpiUtil.showCardsAbove(item);
			control.focus();
			showMessage(exception.getMessage(), exception.getDetails(), exception.getChoice(), parent);
		}
		else if (source instanceof Control) {
			Control control = (Control)source;
			DpiUtil.showCardsAbove(control);
			control.setFocus();
			showMessage(exception.getMessage(), exception.getDetails(), exception.getChoice(), parent);
		}
		else {
			showMessage(exception.getMessage(), exception.getDetails(), exception.getChoice(), parent);
		}
	}

	private static void showMessage(@Nullable final String message, @Nullable final String details, @Nullable final ActionRegistry choice, final DialogParent parent) {
		// A null message shows no dialog, even though the source widget may already have been
		// focused.
		if (message == null) {
			return;
		}

		// asyncExec defers the dialog until after the current event, so it opens after the focus
		// change.
		UiThread.asyncExec(
			() -> {
				MessageDialog dialog = MessageDialog.showWarning(DialogStrings.getInputValidation(), message, details, false, parent);
				if (choice != null) {
					dialog.createButtons(new MarkupParser(false, false, false), choice);
				}
				dialog.show(OptionHandler.DUMMY);
			});
	}
}
