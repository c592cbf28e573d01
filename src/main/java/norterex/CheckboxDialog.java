/*
 * Shows a confirm-or-cancel question with an optional checkbox, and offers a static path that
 * skips the dialog depending on a SuppressionStore flag. The affirmative action is built with
 * option 2 and the cancel action with -1. dispose() copies the checkbox state, so it can still be
 * read after the widgets are gone. setAutoCloseSeconds disables the affirmative button, and
 * onOpened enables it again after that many seconds.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CheckboxDialog extends AbstractDialog
{
	/**
	 * Runs target at once when the store returns false for name (true is the default for an
	 * unknown name); otherwise it asks first through show().
	 */
	public static void showIfNotSuppressed(String title, String text, String detailsUrl, String acceptButtonText, @NotNull SuppressionStore sink, @NotNull String name, @NotNull DialogParent parent, @NotNull Runnable target)
	{
		if (sink == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		if (name == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		if (target == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
		if (!sink.isSuppressed(name, true)) {target.run();}
		else show(title, text, detailsUrl, acceptButtonText, sink, name, parent, target);
	}

	public static void show(String title, String text, String detailsUrl, String acceptButtonText, @NotNull SuppressionStore sink, @NotNull String name, @NotNull DialogParent parent, @NotNull Runnable target)
	{
		if (sink == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		if (name == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		if (target == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
		// Builds a non-dangerous dialog, so the affirmative button is the default, with the fixed
		// "Don't show again" checkbox.
		final CheckboxDialog d = new CheckboxDialog(title, text, detailsUrl, acceptButtonText, false, "Don't show again", parent);
		d.show(new SuppressionAction(sink, name, d, target));
	}

	private final UiAction affirmativeAction;
	private final UiAction cancelAction;
	/**
	 * Decides whether createButtons returns the affirmative button as the default; otherwise
	 * cancel is the default.
	 */
	private final boolean defaultToAffirmation;

	private final String checkboxText;
	/**
	 * 0 means no delay; set only through setAutoCloseSeconds, which requires a positive value.
	 */
	private int autoCloseSeconds;
	private Button checkbox;
	/**
	 * Checkbox state captured at dispose time; isCheckboxChecked reads this value, not the
	 * disposed widget.
	 */
	private boolean checkboxSelected;

	public CheckboxDialog(String headline, String text, String detailsUrl, String acceptButtonText, boolean isDangerous, @Nullable String checkboxText, @NotNull DialogParent parent)
	{
		// A dangerous dialog uses the warning icon and makes cancel the default button; otherwise
		// it uses the question icon and makes the affirmative button the default.
		this(isDangerous ? IconLabel.WARNING : IconLabel.QUESTION, headline, text, detailsUrl, acceptButtonText, DialogStrings.getCancel(), !isDangerous, checkboxText, parent);
	}

	public CheckboxDialog(IconLabel kind, String headline, String text, String detailsUrl, String acceptButtonText, String cancelButtonText, boolean defaultToAffirmation, @Nullable String checkboxText, @NotNull DialogParent parent)
	{
		super(kind, headline, text, detailsUrl, parent);
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
		this.defaultToAffirmation = defaultToAffirmation;
		this.checkboxText = checkboxText;
		// The option values match describeOption: 2 is OK and -1 is Cancel.
		this.affirmativeAction = new OptionAction(this, acceptButtonText, 2);
		this.cancelAction = new OptionAction(this, cancelButtonText, -1);
	}

	protected final UiAction getAffirmativeAction()
	{
		return this.affirmativeAction;
	}

	/**
	 * Opens the dialog; the action runs only when the user confirms with the affirmative button,
	 * which closes with option 2.
	 */
	public void showAndRunOnConfirm(@NotNull ConfirmedAction action)
	{
		this.show(option -> {
			if (option == 2) {
				action.onConfirmed();
			}
		});
	}

	@Override protected Button createButtons(@NotNull ButtonBar b, @NotNull MnemonicAssigner f)
	{
		if (b == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (f == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		if (this.checkboxText != null)
		{
			this.checkbox = b.addCheckBox(this.checkboxText);
			// The checkbox takes part in mnemonic assignment; the cancel button below gets none,
			// because it is passed a null assigner.
			f.addButton(this.checkbox);
		}

		final Button affirmativeButton = this.createButton(this.affirmativeAction, ButtonRole.AFFIRMATION, b, f);
		final Button cancelButton = this.createButton(this.cancelAction, ButtonRole.CANCEL, b, null);
		// A disabled affirmative button, as after setAutoCloseSeconds, never becomes the default,
		// so cancel takes that role.
		return (this.defaultToAffirmation && affirmativeButton.isEnabled()) ? affirmativeButton : cancelButton;
	}

	@Override protected void onOpened()
	{
		super.onOpened();
		if (this.autoCloseSeconds == 0) return;

		// For example, 3 seconds schedules the enable after 3000 ms. The task does nothing if the
		// dialog is already closed, and it only enables the button without closing the dialog.
		UiThread.timerExec(this.autoCloseSeconds * 1000, () -> {
			if (this.isDisposed()) {return;}
			this.affirmativeAction.setEnabledByUser(true);
		});
	}

	@Override protected void dispose(int option)
	{
		if (this.checkbox != null)
		{
			// Read before super.dispose destroys the widget.
			this.checkboxSelected = this.checkbox.getSelection();
		}

		super.dispose(option);
	}

	public boolean isCheckboxChecked()
	{
		// Throws when the dialog was built without checkbox text.
		if (this.checkbox == null) throw new RegistrationException("no checkbox defined");
		return this.checkboxSelected;
	}

	public void setAutoCloseSeconds(int seconds)
	{
		Assertions.check(seconds > 0);
		this.autoCloseSeconds = seconds;
		// Disabled right away so the user cannot confirm until the timer in onOpened enables the
		// button again.
		this.affirmativeAction.setEnabledByUser(false);
	}
}
