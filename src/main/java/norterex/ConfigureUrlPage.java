/*
 * First wizard page: the user edits the submodule URL, which is prefilled from the given SVN
 * location. The text field is registered with this page as its checker, and checkEditor rejects
 * input that is missing or that SvnUrl cannot parse. apply parses the text again, keeps the
 * original revision, and passes a SubmoduleTaskFactory to the embedded refresh view. That
 * factory's result reaches the wizard through ResultHandler and then fills the layout page.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ConfigureUrlPage extends WizardPage implements EditorChecker {
    private final Changeset repository;
    private final DialogParent dialogParent;
    private final ClientConfig environment;
    private final ControlRefreshView urlEditor;
    private final SvnLocation location;
    private TextEntryField urlField;

    public ConfigureUrlPage(@NotNull Changeset repository, @NotNull SvnLocation location, @NotNull SubmoduleWizard page, @NotNull ClientConfig environment, @NotNull TaskContext configuration, @NotNull DialogParent monitor) {
        super("Configure URL", page);
        this.location = location;
        this.repository = repository;
        this.dialogParent = monitor;
        this.environment = environment;
        // The refresh view receives this page and the wizard; createControl later places its
        // control below the URL field.
        this.urlEditor = new ViewFilterAction(false, this, this.getWizard(), configuration);
    }

    @Override
    public String getDescription() {
        return "Configure submodule URL for " + PathUtils2.toRelativeString(this.repository.getRepoPath());
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite composite = WidgetFactory.createOutlinedComposite(parent);
        this.urlField = TextEntryField.createSingleLine(SubmoduleTexts.urlTitle(), composite);
        // The field is prefilled with the decoded form of the URL, the same form that parseDecoded
        // accepts during validation and apply.
        this.urlField.setValue(this.location.getTarget().toDecodedString());
        this.getEditorRegistry().registerCheckingEditor(this.urlField, this);
        Control addDialog = this.urlEditor.createControl(composite);
        GridLayoutHelper h = GridLayoutHelper.createGrid(composite);
        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();
        h.addRowFixed();
        h.addSectionGapRow();
        h.addRowFixed();
        h.placeItem(this.urlField, 0, 0);
        h.placeFull(addDialog, 2, 0, 1, 3, false, true, true, true);
        return composite;
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        // Only the URL field is validated, and other editors pass unchecked. Null text is rejected
        // with a prompt, and a parse failure is rethrown with the parser's message.
        if (editor == this.urlField) {
            String url = this.urlField.getTextOrNull();
            if (url == null) {
                throw new ValidationException2("Please enter a valid URL/path for the submodule.");
            }

            try {
                if (false) throw (CommitParseException) null;
                SvnUrl.parseDecoded(url);
            } catch (CommitParseException e) {
                throw new ValidationException2(e.getMessage());
            }
        }

    }

    @Override
    public void apply() {
        SvnLocation newLocation;
        try {
            if (false) throw (CommitParseException) null;
            // Only the URL changes; the revision comes from the original location. A parse failure
            // here is wrapped in RegistrationException, which is unchecked because apply declares
            // no exceptions.
            newLocation = SvnLocation.ofRevision(SvnUrl.parseDecoded(this.urlField.getRequiredText()), this.location.getRevision());
        } catch (CommitParseException e) {
            throw new RegistrationException(e);
        }

        // The dialog parent is wrapped in a NeverDisposedShellTask to serve as the callback holder
        // the factory's base class requires.
        this.urlEditor.refresh(new SubmoduleTaskFactory(this.repository, newLocation, this.environment, new NeverDisposedShellTask(this.dialogParent), (SubmoduleWizard)this.getWizard()));
    }

    @Override
    public Control getFocusControl() {
        return this.urlField.getTextControl();
    }
}
