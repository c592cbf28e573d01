package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The dialog in which the branch names and prefixes of Git-Flow are configured for a repository.
 * OK closes it with code 2; the entered config is then available from {@link #getConfig()}.
 */
public class GitFlowConfigPanel extends ConfirmDialog {

	private final GitFlowConfig initial;
	private TextEntryField developField, masterField, featureField, releaseField, hotfixField, supportField, versionTagField;
	private GitFlowConfig config;

	public GitFlowConfigPanel(@NotNull GitFlowConfig initial, @NotNull DialogParent parent) {
		super(268437616, parent);
		this.initial = initial;
		setTitle("Configure Git-Flow");
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		Composite composite = WidgetFactory.createOutlinedComposite(parent);
		developField = createField("Develop branch", initial.getDevelopBranch(), composite);
		masterField = createField("Production branch", initial.getMasterBranch(), composite);
		featureField = createField("Feature prefix", initial.getFeaturePrefix(), composite);
		releaseField = createField("Release prefix", initial.getReleasePrefix(), composite);
		hotfixField = createField("Hotfix prefix", initial.getHotfixPrefix(), composite);
		supportField = createField("Support prefix", initial.getSupportPrefix(), composite);
		versionTagField = createField("Version tag prefix", initial.getVersionTagPrefix(), composite);

		GridLayoutHelper h = GridLayoutHelper.createGrid(composite);
		h.addColumnScaled();
		h.addColumnPadding();
		h.addColumnGrow();
		TextEntryField[] fields = {developField, masterField, featureField, releaseField, hotfixField, supportField, versionTagField};
		for (TextEntryField field : fields) {
			h.placeItem(field, h.addRowFixed(), 0);
		}
		return composite;
	}

	private TextEntryField createField(String caption, String value, Composite composite) {
		TextEntryField field = TextEntryField.createSingleLine(caption, composite);
		field.setValue(value);
		field.applyStyle(this.layout);
		return field;
	}

	@Override
	protected void focusFirstControl() {
		developField.focus();
	}

	/**
	 * The fields are read before the dialog closes, since its widgets are gone afterwards.
	 */
	@Override
	protected void onAffirmation() {
		config = GitFlowConfig.create(developField.getRequiredText(), masterField.getRequiredText(),
				featureField.getRequiredText(), releaseField.getRequiredText(), hotfixField.getRequiredText(),
				supportField.getRequiredText(), versionTagField.getRequiredText(),
				initial.getOriginRemote().getDescription());
		super.onAffirmation();
	}

	/**
	 * Returns the config entered in the dialog; it is null until OK is pressed.
	 */
	public GitFlowConfig getConfig() {
		return config;
	}
}
