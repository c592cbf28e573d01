/*
 * Dialog that edits a remote's fetch URL, an optional push URL and the background poll flag. The
 * constructor keeps the initial values, and createContent builds and lays out the fields.
 * checkEditor rejects a URL field with no text. onAffirmation copies the field states into fields
 * that the getters return, so callers read the getters after confirmation, as EditRemoteCallback
 * does.
 */
package norterex;

import java.io.File;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RemotePropertiesDialog extends ValidatedDialog implements EditorChecker {
	public RemotePropertiesDialog(@NotNull RemoteLocation url, @Nullable RemoteLocation pushUrl, boolean backgroundPoll, @NotNull File repoDir, @NotNull ClientContext repoManager, @NotNull DialogParent parent) {
		super(268437616, "Configure remote properties", "Change the URL and other properties for the remote.", parent);

		// originalName is the fetch URL as text, which isNameChanged compares against the
		// confirmed URL text.
		this.originalName = url.toUriString(true);
		this.pushUrlValue = pushUrl;
		this.backgroundPoll = backgroundPoll;
		this.repoDir = repoDir;
		this.repoManager = repoManager;
		setTitle("Remote Properties");
	}

	@Override
	public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
		// Only the URL field is required. The push URL field is registered too but always passes.
		if (editor == this.nameField && this.nameField.getTextOrNull() == null) {
			throw new ValidationException2();
		}
	}

	private final String originalName;

	@Nullable
	private final RemoteLocation pushUrlValue;

	/**
	 * Starts as the stored flag and is overwritten with the checkbox state in onAffirmation.
	 */
	private boolean backgroundPoll;

	private final File repoDir;
	private final ClientContext repoManager;
	private TextEntryField nameField;
	private TextEntryField pushUrlField;
	private CheckboxField pollCheckbox;
	private String currentName;
	private String currentPushUrl;

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		Composite controlComposite = WidgetFactory.createOutlinedComposite(parent);
		this.nameField = AddRemoteDialog.createPathField(null, this.repoDir, controlComposite);
		this.nameField.setValue(this.originalName);
		getLog().registerCheckingEditor(this.nameField, this);
		// The push URL field exists only when the remote already has a push URL. Here it can be
		// changed or cleared, but not added.
		if (this.pushUrlValue != null) {
			this.pushUrlField = AddRemoteDialog.createField("Push URL", null, this.repoDir, controlComposite);

			this.pushUrlField.setValue(this.pushUrlValue.toUriString(true));
			getLog().registerCheckingEditor(this.pushUrlField, this);
		}
		Repository repo = this.repoManager.findRepository(this.repoDir);
		// A repository that repoManager does not find counts as not favorite.
		boolean isFavorite = repo != null && repo.isFavorite();
		LabelledDecorator labelledDecorator = new LabelledDecorator();
		this.pollCheckbox = new CheckboxField("Perform background Poll or Fetch", labelledDecorator, controlComposite);
		this.pollCheckbox.setChecked(this.backgroundPoll);
		// The checkbox is not disabled here; only a hint label states that background polling
		// needs a favorite repository.
		if (!isFavorite) {
			labelledDecorator.setLabelText("Repository needs to be marked as 'favorite' to have background poll or fetch enabled.");
		}
		MnemonicAssigner mnemonicAssigner = MnemonicAssigner.createGroup();
		this.nameField.applyStyle(mnemonicAssigner);
		if (this.pushUrlField != null) {
			this.pushUrlField.applyStyle(mnemonicAssigner);
		}
		this.pollCheckbox.applyStyle(mnemonicAssigner);
		GridLayoutHelper gridLayoutHelper = GridLayoutHelper.createGrid(controlComposite);
		gridLayoutHelper.addColumnScaled();
		gridLayoutHelper.addColumnPadding();
		gridLayoutHelper.addColumnGrow();
		gridLayoutHelper.placeItem(this.nameField, gridLayoutHelper.addRowFixed(), 0);
		if (this.pushUrlField != null) {
			gridLayoutHelper.addColumnFixed();
			gridLayoutHelper.placeItem(this.pushUrlField, gridLayoutHelper.addRowFixed(), 0);
		}
		gridLayoutHelper.addSectionGapRow();
		gridLayoutHelper.placeFull(this.pollCheckbox.getControl(), gridLayoutHelper.addRowFixed(), 0, 1, 3, false, true, false, false);
		if (controlComposite == null) throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		return controlComposite;
	}

	@Override
	protected void onAffirmation() {
		this.currentName = this.nameField.getTextOrNull();
		// An empty push field becomes "" rather than null, which RemoteConfigTask treats as
		// removing the push URL. Without the field, the value stays null and the push URL is left
		// alone.
		this.currentPushUrl = (this.pushUrlField != null) ? TextUtils.nullToEmpty(this.pushUrlField.getTextOrNull()) : null;
		this.backgroundPoll = this.pollCheckbox.isChecked();
		super.onAffirmation();
	}

	@NotNull
	public String getName() {
		String str = this.currentName;
		// currentName is set only by onAffirmation(), so calling this before the dialog is confirmed
		// throws.
		if (str == null) throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		return str;
	}

	@Nullable
	public String getPushUrl() {
		return this.currentPushUrl;
	}

	public boolean isBackgroundPoll() {
		return this.backgroundPoll;
	}

	public boolean isNameChanged() {
		// Before onAffirmation() has run, currentName is null, so this returns true.
		return !Objects.equals(this.currentName, this.originalName);
	}
}
