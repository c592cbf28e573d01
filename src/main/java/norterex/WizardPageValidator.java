package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validates the editors of one wizard page; while the page is the current one, a failure shows
 * its message in the wizard's header and blocks Next and Finish.
 */
class WizardPageValidator extends EditorValidator {
	@NotNull private final WizardPage page;

	WizardPageValidator(@NotNull WizardPage page, @NotNull Shell shell) {
		super(shell);
		this.page = page;
	}

	@Override
	protected void showStatus(@Nullable String message, boolean valid) {
		final WizardDialog wizard = page.getWizard();
		// A page in the background does not own the header or the buttons.
		if (wizard.getLog() != page) {
			return;
		}
		wizard.showMessage(message, !valid);
	}
}
