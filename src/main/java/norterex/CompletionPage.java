/*
 * Wizard page that shows an SSH client choice panel. On apply, it passes the panel's built-in
 * selection to the owning dialog and then lets the wizard continue.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CompletionPage extends WizardPage {
	private final SshClientPanel panel = new SshClientPanel();

	public CompletionPage(@NotNull VcsLocatorDialog dialog) {
		super(SshClientTexts.getTitle(), dialog);
	}

	@Override
	public String getDescription() {
		return SshClientTexts.getDescriptionWithHint();
	}

	@NotNull
	@Override
	public Control createControl(@NotNull Composite parent) {
		Composite composite = WidgetFactory.createOutlinedComposite(parent);
		GridLayoutHelper builder = this.panel.createPanel(composite);
		builder.install();
		MnemonicAssigner mnemonics = MnemonicAssigner.create();
		// The panel gets the assigner before assign() runs, so its controls are included when
		// mnemonics are chosen.
		this.panel.save(mnemonics);
		mnemonics.assign();
		return composite;
	}

	@Override
	protected void performApply(@NotNull Runnable runnable) {
		((VcsLocatorDialog) this.getWizard()).setSshEnabled(this.panel.isBuiltIn());
		runnable.run();
	}

	@Override
	public Control getFocusControl() {
		return this.panel.getControl();
	}
}
