package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One page of a {@link WizardDialog}: a title and description for the header, a control built on
 * first display, and hooks the wizard calls as the user moves between pages.
 */
public abstract class WizardPage {

	@NotNull
	private final String title;
	@NotNull
	private final WizardDialog wizard;

	protected WizardPage(@NotNull String title, @NotNull WizardDialog wizard) {
		this.title = title;
		this.wizard = wizard;
	}

	/**
	 * @return the text shown under the title in the wizard's header
	 */
	public abstract String getDescription();

	/**
	 * Builds the page's contents; called once, when the page is first shown.
	 */
	public abstract Control createControl(@NotNull Composite parent);

	@NotNull
	public String getTitle() {
		return title;
	}

	/**
	 * @return the header message, which is the page's description
	 */
	public String getMessage() {
		return getDescription();
	}

	@NotNull
	public WizardDialog getWizard() {
		return wizard;
	}

	/**
	 * @return the control to focus when the page is shown, or null to focus the first focusable
	 * one
	 */
	@Nullable
	public Control getFocusControl() {
		return null;
	}

	/**
	 * Called when the wizard opens, for every page.
	 */
	public void onWizardOpened() {
	}

	/**
	 * Called when the wizard is disposed, for every page.
	 */
	public void onWizardClosed() {
	}

	/**
	 * Called before the page becomes the current one; brings the page up to date with the choices
	 * made on earlier pages.
	 */
	public void beforeShow() {
		refresh();
	}

	/**
	 * Updates the page from the wizard's state before it is shown.
	 */
	public void refresh() {
	}

	/**
	 * Called after the page became the current one.
	 */
	public void afterShow() {
	}

	/**
	 * Called before another page replaces this one.
	 */
	public void beforeHide() {
	}

	/**
	 * Next was pressed on this page.
	 */
	public void onNext() {
		apply();
	}

	/**
	 * Finish was pressed on this page.
	 */
	public void onFinish() {
		finish();
	}

	/**
	 * Takes over the page's values and moves on to the next page.
	 */
	public void apply() {
		performApply(wizard::next);
	}

	/**
	 * Takes over the page's values and closes the wizard.
	 */
	public void finish() {
		performApply(() -> wizard.close(0));
	}

	/**
	 * Stores the page's values and then runs the continuation; a page whose values are invalid
	 * returns without running it, so the wizard stays on the page.
	 */
	protected void performApply(@NotNull Runnable continuation) {
		continuation.run();
	}
}
