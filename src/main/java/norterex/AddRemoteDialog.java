/*
 * Builds a dialog that asks for a remote repository's URL or path and a short name, validates both
 * fields through checkEditor, and keeps the entered values once confirmed. createContent creates
 * the fields and registers them with the dialog's checking log so that checkEditor is called for
 * each one. populate adds a verify checkbox to the button bar. onAffirmation copies the field
 * values and the checkbox state into result fields, which getRemoteName, getUrl and
 * isVerifyConnection then return. The static helpers createPathField, createField and validateName
 * do not touch dialog state and can be used on their own.
 */
package norterex;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddRemoteDialog extends ValidatedDialog implements EditorChecker {
    /**
     * Marks a space, a forward slash or a backslash as invalid in a remote name; validateName and
     * the name field's verify listener share this filter.
     */
    private static final InvalidCharFilter invalidNameChars = c -> " /\\".indexOf(c) >= 0;
    @Nullable
    private final String name;
    @Nullable
    private final String url;
    private final File directory;
    private final DialogParent uiContext;
    private final HostingProviders providerRegistry;
    private final TaskContext  settings;
    private final RangeLookup  credentials;
    /**
     * Read-only view over the caller's set, used to reject a name already taken and handed to the
     * auto-selector installed in createContent.
     */
    private final Set          existingNames;
    /**
     * Created in createContent, so checkEditor, onAffirmation and focusFirstControl rely on
     * createContent having run first.
     */
    private ValidatedField     providerField;
    private TextEntryField     nameField;
    private Button             verifyCheckbox;
    /**
     * Set only by onAffirmation; until then getRemoteName and getUrl return null and
     * isVerifyConnection returns false.
     */
    private String             resultName;
    private String             resultUrl;
    private boolean            verifyConnection;

    /**
     * Creates a new field for the URL or path of a remote repository.
     *
     * @param fieldValue  the field value or "null"
     * @param baseDir     the base directory
     * @param parent      the parent
     * @return            the field
     */
    public static TextEntryField createPathField(@Nullable String fieldValue, @NotNull File baseDir, @NotNull Composite parent) {
        if (baseDir == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            return createField("URL or Path", fieldValue, baseDir, parent);
        }
    }

    /**
     * Creates a new text field with path completion relative to the base directory.
     *
     * @param labelText   the text of the field label
     * @param fieldValue  the field value or "null"
     * @param baseDir     the base directory
     * @param parent      the parent
     * @return            the field
     */
    public static TextEntryField createField(@NotNull String labelText, @Nullable String fieldValue, @NotNull File baseDir,
                                             @NotNull Composite parent) {
        if (labelText == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (baseDir == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            // Builds the field, shows the initial value and sizes it to 30 visible characters,
            // then attaches directory completion resolved against baseDir to the field's text
            // control.
            TextEntryField f = TextEntryField.createSingleLine(labelText, parent);
            f.setValue(fieldValue);
            f.setVisibleLength(30);
            PathCompletion c = new RepositoryDirectoryFilter(new DefaultPathConverter(), true);
            c.setBaseDirectory(baseDir);
            c.bindText(f.ensureTextControl());
            return f;
        }
    }

    /**
     * Verifies that the given name is valid.
     *
     * @param name   the name to verify
     * @throws ValidationException2 thrown if the given name contains illegal characters
     */
    public static void validateName(@NotNull String name) throws ValidationException2 {
        if (name == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Scans every character and stops at the first one the filter rejects; for example "my
        // remote" fails at index 2, while "origin" and an empty name both pass.
        var index = 0;

        while (true) {
            if (index < name.length()) {
                var c = name.charAt(index);
                if (!invalidNameChars.isInvalid(c)) {
                    ++index;
                    continue;
                }

                throw new ValidationException2("The name contains illegal characters.");
            }

            return;
        }
    }

    public AddRemoteDialog(@Nullable String name, @Nullable String url, @NotNull Set existingNames, @NotNull File directory,
                           @NotNull HostingProviders providerRegistry, @NotNull RangeLookup credentials, @NotNull TaskContext settings, @NotNull DialogParent uiContext) {
        // Java requires the super call first, so uiContext reaches the base constructor before the
        // null checks below run.
        super(268437616, "Add a remote repository",
                "Enter the URL and a short name for the remote repository.",
                uiContext);

        if (existingNames == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (directory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (providerRegistry == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (credentials == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else if (uiContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        } else {
            this.name = name;
            this.url = url;
            this.directory = directory;
            this.uiContext = uiContext;
            this.providerRegistry = providerRegistry;
            this.settings = settings;
            this.credentials = credentials;
            this.existingNames = Collections.unmodifiableSet(existingNames);
            this.setTitle(RemoteTexts.addName());
            this.affirmativeAction().setName("Add");
        }
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        if (editor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // A null name is rejected with no message before validateName runs, since validateName
            // throws IllegalArgumentException on null; the duplicate check comes last, so a name
            // that is both malformed and taken reports the illegal characters.
            if (editor == this.nameField) {
                String val = this.nameField.getTextOrNull();
                if (val == null) {
                    throw new ValidationException2();
                }

                validateName(val);
                if (this.existingNames.contains(val)) {
                    throw new ValidationException2("This name is already in use.");
                }
            } else if (editor == this.providerField.getField() && ((TextEntryField) this.providerField.getField()).getTextOrNull() == null) {
                throw new ValidationException2();
            }

        }
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Composite composite = WidgetFactory.createOutlinedComposite(parent);
            // The path field starts with the url given to the constructor and completes paths
            // relative to the repository directory.
            TextEntryField pathField = createPathField(this.url, this.directory, composite);
            this.providerField = new ValidatedField(pathField, "Provider", composite);
            this.providerField.setMenu(AccountMenuFactory.createAccountMenu(this.providerRegistry, this.settings, this.providerField, this.credentials, this.uiContext));
            this.nameField = TextEntryField.createSingleLine("Name", composite);
            this.nameField.setValue(this.name);
            // Each edit to the name text is passed through TagUtils.replaceInvalidChars with the
            // same filter as validateName, and the result replaces the inserted text through
            // event.text before it reaches the widget.
            this.nameField.getTextWidget().addVerifyListener((event) -> event.text = TagUtils.replaceInvalidChars(event.text, invalidNameChars));
            RemoteAutoSelector.install(pathField, this.nameField, this.existingNames);
            // Registration has to follow the creation of both fields, because registerEditors
            // reads nameField and providerField.
            this.registerEditors(this.getLog());
            ((TextEntryField) this.providerField.getField()).applyStyle(this.layout);
            this.nameField.applyStyle(this.layout);
            // Declares six columns and two fixed rows in the order given, then places the URL
            // field, the provider field's composite and the name field by index.
            GridLayoutHelper h = GridLayoutHelper.createGrid(composite);
            h.addColumnScaled();
            h.addColumnPadding();
            h.addColumnGrow();
            h.addColumnPadding();
            h.addColumnScaled();
            h.addRowFixed();
            h.addColumnFixed();
            h.addRowFixed();
            h.placeItem(this.providerField.getField(), 0, 0);
            h.place(this.providerField.getComposite(), 0, 4);
            h.placeItemSpan(this.nameField, 2, 0, 1, 3);
            return composite;
        }
    }

    @Override
    protected void populate(@NotNull ButtonBar buttonBar) {
        if (buttonBar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The checkbox is added and checked before super.populate, so it is in the bar ahead
            // of whatever the base class adds and verification starts switched on.
            this.verifyCheckbox = buttonBar.addCheckBox("Verify repository connection");
            this.verifyCheckbox.setSelection(true);
            this.layout.addButton(this.verifyCheckbox);
            super.populate(buttonBar);
        }
    }

    @Override
    protected void onAffirmation() {
        // All three results are captured even when the URL is missing; without a URL
        // super.onAffirmation is skipped, so the base confirmation step does not run.
        this.resultName = this.nameField.getTextOrNull();
        this.resultUrl = ((TextEntryField) this.providerField.getField()).getTextOrNull();
        this.verifyConnection = this.verifyCheckbox.getSelection();
        if (this.resultUrl != null) {
            super.onAffirmation();
        }
    }

    @Override
    protected void focusFirstControl() {
        // When the name already has text, for example from the constructor's name argument, focus
        // goes to the URL field instead of the default first control.
        if (this.nameField.getTextOrNull() != null) {
            ((TextEntryField) this.providerField.getField()).focus();
        } else {
            super.focusFirstControl();
        }

    }

    public String getRemoteName() {
        return this.resultName;
    }

    @NotNull
    public String getUrl() {
        String result = this.resultUrl;
        return result;
    }

    public boolean isVerifyConnection() {
        return this.verifyConnection;
    }

    /**
     * Registers both editors with this dialog as their checker, so edits to either one lead to
     * checkEditor.
     */
    private void registerEditors(CheckingEditorRegistry log) {
        log.registerCheckingEditor(this.nameField, this);
        log.registerCheckingEditor(this.providerField.getField(), this);
    }
}
