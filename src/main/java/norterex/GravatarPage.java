/*
 * Builds a privacy page with a gravatar checkbox above a crash-footprint option panel, and moves
 * the checkbox state to and from RefSettings. The option panel is created at field initialization.
 * The checkbox appears only once createContent runs, either directly or through createControl. So
 * setup, loadSettings and saveSettings must follow it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class GravatarPage implements PageFactory {

	/**
	 * Built once, with an empty first argument, the crash-footprint note and the build's trial
	 * flag.
	 */
	private final CrashFootprintOption avatarPanel = new CrashFootprintOption("", MenuStrings.getCrashFootprintNote(), BuildInfo5.getInstance().isTrial());

	private CheckboxField gravatarCheckbox;

	@Override
	public String getTitle() {
		return MenuStrings.getPrivacyLabel();
	}

	@Override
	public @NotNull Control createControl(@NotNull Composite parent) {
		var container = WidgetFactory.createOutlinedComposite(parent);
		createContent(container);
		return container;
	}

	@Override
	public void setup(@NotNull MnemonicAssigner assigner) {
		gravatarCheckbox.applyStyle(assigner);
		avatarPanel.setup(assigner);
	}

	public GridLayoutHelper createContent(Composite parent) {
		gravatarCheckbox = new CheckboxField("Use gravatar.com to show images for the users", parent);

		// Two newlines are appended to the crash-reporting help before the panel builds its
		// content from it.
		final var crashReportLabels = MenuStrings.getCrashReportingHelp() + "\n\n";
		var control = avatarPanel.buildContent(crashReportLabels, parent);

		// One growing column: the checkbox row, a section gap, then the option panel's control.
		var builder = GridLayoutHelper.createGrid(parent);
		builder.addColumnGrow();
		builder.placeEntry(gravatarCheckbox, builder.addRowFixed(), 0);
		builder.addSectionGapRow();
		builder.place(control, builder.addRowFixed(), 0);
		return builder;
	}

	/**
	 * Both report hooks hand the listener straight to the option panel.
	 */
	public void addOutputSink(ReportSink listener) {
		avatarPanel.copyTo(listener);
	}

	public void addReportSource(ReportSource listener) {
		avatarPanel.updateFrom(listener);
	}

	public void saveSettings(RefSettings settings) {
		settings.setLoadGravatars(gravatarCheckbox.isChecked());
	}

	public void loadSettings(RefSettings settings) {
		gravatarCheckbox.setChecked(settings.isLoadGravatars());
	}

}
