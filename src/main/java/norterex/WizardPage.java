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
	@Nullable
	private EditorValidator validator;
	private boolean validated;

	protected WizardPage(@NotNull String title, @NotNull WizardDialog wizard) {
		this.title = title;
		this.wizard = wizard;
		// A page registers itself; the wizard's openShell creates its pages without keeping them.
		wizard.addPage(this, true);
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
	 * Editors registered here are checked whenever they change; while one of them fails, the
	 * wizard shows its message and Next and Finish stay disabled.
	 */
	@NotNull
	protected final CheckingEditorRegistry getEditorRegistry() {
		if (validator == null) {
			validator = new WizardPageValidator(this, wizard.getShell());
		}
		return validator.editorAdder();
	}

	/**
	 * Checks the page's editors and updates the wizard's message and buttons; called by the wizard
	 * when the page has become the current one.
	 */
	final void validatePage() {
		if (validator == null) {
			wizard.showMessage(null, false);
			return;
		}
		// Untouched fields show no message the first time the page is shown.
		if (!validated) {
			validator.refreshDirty();
			validated = true;
		}
		validator.validateAll();
		validator.setUpdatesEnabled(true);
	}

	/**
	 * @return whether every registered editor passes its check; a failure is shown in the wizard
	 */
	private boolean isPageValid() {
		return validator == null || validator.validateWithMessage(null);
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
		if (!isPageValid()) {
			return;
		}
		performApply(wizard::next);
	}

	/**
	 * Takes over the page's values and closes the wizard with its finish code, through
	 * {@link WizardDialog#cancel()}, which lets the wizard collect its results first.
	 */
	public void finish() {
		if (!isPageValid()) {
			return;
		}
		performApply(wizard::cancel);
	}

	/**
	 * Stores the page's values and then runs the continuation; a page whose values are invalid
	 * returns without running it, so the wizard stays on the page.
	 */
	protected void performApply(@NotNull Runnable continuation) {
		continuation.run();
	}
}
