/*
 * Preferences page with three checkboxes for log settings. createControl must run first, because
 * the checkbox fields are null until then. After that, setup assigns mnemonics, and
 * loadPreferences and savePreferences copy values between the checkboxes and RefSettings.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class LogPreferencesPage implements PageFactory {

	private CheckboxField allowAllCheckbox;
	private CheckboxField integrationCheckbox;
	private CheckboxField multiWindowCheckbox;

	@Override
	public String getTitle() {
		return "Log";
	}

	@Override
	@NotNull
	public Control createControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createOutlinedComposite(parent);
		this.allowAllCheckbox = new CheckboxField("Allow all commands on stash and pull request commits", panel);
		this.integrationCheckbox = new CheckboxField("Enable integration for configured hosting providers (pull requests, comments)", panel);
		this.multiWindowCheckbox = new CheckboxField("Allow to open multiple Log windows for the same repository/file", panel);

		// Each checkbox gets its own fixed-height row in column 0.
		GridLayoutHelper helper = GridLayoutHelper.createGrid(panel);
		helper.addColumnGrow();
		helper.placeEntry(allowAllCheckbox, helper.addRowFixed(), 0);

		helper.addColumnFixed();
		helper.placeEntry(integrationCheckbox, helper.addRowFixed(), 0);

		helper.addColumnFixed();
		helper.placeEntry(multiWindowCheckbox, helper.addRowFixed(), 0);

		return panel;
	}

	@Override
	public void setup(@NotNull MnemonicAssigner defaultContext) {
		// A child assigner keeps the mnemonics of these three checkboxes in one scope.
		MnemonicAssigner assigner = defaultContext.createChild();
		this.allowAllCheckbox.applyStyle(assigner);
		this.integrationCheckbox.applyStyle(assigner);
		this.multiWindowCheckbox.applyStyle(assigner);
	}

	/**
	 * Each checkbox maps to exactly one setting; savePreferences writes the same three back.
	 */
	public void loadPreferences(RefSettings settings) {
		this.allowAllCheckbox.setChecked(settings.isAllowCommandsOnSpecialCommits());
		this.integrationCheckbox.setChecked(settings.isEnableHostingProvider());
		this.multiWindowCheckbox.setChecked(settings.isAllowMultipleWindowsForSameLocation());
	}

	public void savePreferences(RefSettings settings) {
		settings.setAllowCommandsOnSpecialCommits(this.allowAllCheckbox.isChecked());
		settings.setEnableHostingProvider(this.integrationCheckbox.isChecked());
		settings.setAllowMultipleWindowsForSameLocation(this.multiWindowCheckbox.isChecked());
	}
}
