package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Back, Next, Finish and Cancel buttons of a wizard. Next is the default button while there is
 * a next page, Finish otherwise; an error on the page disables both.
 */
public final class WizardButtonBar {

	@NotNull
	private final UiAction back;
	@NotNull
	private final UiAction next;
	@NotNull
	private final UiAction finish;
	@NotNull
	private final OptionAction cancelButton;
	@Nullable
	private Button nextButton;
	@Nullable
	private Button finishButton;
	private boolean hasNext;
	private boolean error;
	private boolean backEnabled = true;
	private boolean enabled = true;

	public WizardButtonBar(@NotNull UiAction back, @NotNull UiAction next, @NotNull UiAction finish, @NotNull OptionAction cancelButton) {
		this.back = back;
		this.next = next;
		this.finish = finish;
		this.cancelButton = cancelButton;
	}

	/**
	 * Builds the button row in the platform's order.
	 */
	@NotNull
	public Control createControl(@NotNull Composite parent) {
		final ButtonBar bar = new ButtonBar(parent);
		bar.addButton(back, ButtonRole.OTHER);
		nextButton = bar.addButton(next, ButtonRole.OTHER);
		finishButton = bar.addButton(finish, ButtonRole.AFFIRMATION);
		bar.addButton(cancelButton, ButtonRole.CANCEL);
		updateEnablement();
		return bar.getControl();
	}

	@NotNull
	public OptionAction getCancelButton() {
		return cancelButton;
	}

	/**
	 * @return the button Enter presses: Next while there is a next page, else Finish; null before
	 * the buttons are built
	 */
	@Nullable
	public Button getDefaultButton() {
		return hasNext ? nextButton : finishButton;
	}

	public void setBackEnabled(boolean enabled) {
		backEnabled = enabled;
		updateEnablement();
	}

	public void setNextEnabled(boolean enabled) {
		hasNext = enabled;
		updateEnablement();
	}

	/**
	 * An error on the current page blocks Next and Finish until it is cleared.
	 */
	public void setError(boolean error) {
		this.error = error;
		updateEnablement();
	}

	/**
	 * False while the page is working: Back, Next and Finish stay off until it is true again.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateEnablement();
	}

	private void updateEnablement() {
		back.setEnabledByUser(enabled && backEnabled);
		next.setEnabledByUser(enabled && hasNext && !error);
		finish.setEnabledByUser(enabled && !error);
	}
}
