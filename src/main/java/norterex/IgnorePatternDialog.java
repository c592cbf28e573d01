/*
 * Dialog that asks whether the selected files are ignored by their own names or by one pattern,
 * and where the rule is stored. The pattern text is editable only while the pattern option is
 * selected. Each edit of the three registered editors runs checkEditor, which accepts the input or
 * raises a message. After closing, getPattern returns the validated pattern, or null when ignoring
 * by name, and getChoice returns the location chosen in the panel.
 */
package norterex;

import java.util.Collection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IgnorePatternDialog extends ValidatedDialog implements EditorListener, EditorChecker {
    /**
     * Selected items, cast to Changeset during validation; their count also sets the plural in the
     * description.
     */
    private final Collection files;
    private final Settings repository;
    private RadioButtonField fileSelector;
    private RadioButtonField patternSelector;
    private TextEntryField patternText;
    private IgnoreLocationPanel ignoreChoice;
    /**
     * Reset to null at each check and set only when a pattern passes every check.
     */
    private IgnorePattern pattern;
    /**
     * Copied from the location panel when the dialog is disposed, so it can be read after closing.
     */
    private IgnoreScope choice;

    public IgnorePatternDialog(Collection files, boolean removeTracked, @NotNull WindowStateProvider windowStateProvider, @NotNull Settings settings, @NotNull DialogParent r) {
        super(268437616, "Mark files to be ignored", "Choose whether to ignore only the selected file" + (files.size() > 1 ? "s" : "") + " or all files matching the specified pattern. Tracked files will be removed (stopped from tracking).", r);
        this.files = files;
        this.repository = settings;
        this.setTitle(IgnoreStrings.getName());
        // The confirm button says "Remove & Ignore" when tracked files will also be removed,
        // otherwise "Ignore".
        this.affirmativeAction().setName(removeTracked ? "Remove & Ignore" : "Ignore");
        this.setSettings("git.ignore.file", windowStateProvider);
    }

    @Override
    public void editorChanged(@NotNull CheckableEditor checkableEditor) {
        this.refreshPatternState();
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        Composite composite2 = WidgetFactory.createOutlinedComposite(composite);
        SelectionGroup selectionGroup = new SelectionGroup();
        fileSelector = new RadioButtonField(IgnoreStrings.getNameHint(), selectionGroup, composite2);
        patternSelector = new RadioButtonField(LabelFactory.withColon(IgnoreStrings.getPatternHint()), selectionGroup, composite2);
        patternText = TextEntryField.createSingleLine((String) null, composite2);
        patternText.setVisibleLength(10);
        ignoreChoice = new IgnoreLocationPanel(repository, composite2);
        // Preselects the pattern option; the common-pattern check below may switch to the name
        // option instead.
        patternSelector.onSelected();

        // A shared pattern of all files becomes the default; a leading * is kept and only the
        // remainder is escaped, so for "*.log" just ".log" goes through escape.
        String commonPattern = CopyUtil.commonPattern(files);
        if (commonPattern != null) {
            if (commonPattern.startsWith("*")) {
                commonPattern = "*" + IgnorePattern.escape(commonPattern.substring(1));
            }

            this.patternSelector.onSelected();
            this.patternText.setValue(commonPattern);
        } else {
            this.fileSelector.onSelected();
        }

        // Run before the listeners are attached, so the text field's editability matches the
        // option selected above.
        this.refreshPatternState();
        this.registerEditors(this.getLog());
        this.fileSelector.addListener(this);
        this.patternSelector.addListener(this);
        this.fileSelector.applyStyle(this.layout);
        this.patternSelector.applyStyle(this.layout);
        this.ignoreChoice.applyLayout(this.layout);
        // The hint label wraps at 400 pixels scaled by the display's DPI factor.
        Control control = TextControls.createWrappedLabel("Use ? to match a single or * to match multiple arbitrary characters. The pattern will be saved in the .gitignore file of the same directory.", UiThread.getEventQueue().getDefaultFont(), 400 * DpiUtil.getDpiFactor(composite2), composite2);
        GridLayoutHelper hintPlacement = new GridLayoutHelper(composite2);
        hintPlacement.addColumnSpacing();
        hintPlacement.addColumnGrow();
        hintPlacement.addRowScaled();
        hintPlacement.place(control, 0, 1);

        // Three columns: options, padding and a growing column for the text field; the name
        // option, hint and location panel span all three, while the pattern option sits in column
        // 0 and its text in column 2.
        GridLayoutHelper placement = GridLayoutHelper.createGrid(composite2);
        placement.addColumnScaled();
        placement.addColumnPadding();
        placement.addColumnGrow();
        placement.placeRefSpan(this.fileSelector, placement.addRowFixed(), 0, 1, 3);
        placement.addColumnFixed();
        placement.place(this.patternSelector.getControl(), placement.addRowFixed(), 0);
        placement.place(this.patternText.getLayoutControl(), placement.lastRowIndex(), 2);
        placement.addColumnFixed();
        placement.placeGridSpan(hintPlacement, placement.addRowFixed(), 0, 1, 3);
        placement.addSectionGapRow();
        placement.placeSpan(this.ignoreChoice.createLayout(), placement.addRowFixed(), 0, 1, 3);
        return composite2;
    }

    /**
     * By name, every file name must pass IgnorePattern.validate, else the first failing file is
     * reported; more than one file still passes but adds a hint favouring a pattern.
     */
    @Override
    public void checkEditor(@NotNull CheckableEditor checkableEditor) throws ValidationException2 {
        this.pattern = null;
        if (!this.patternSelector.isSelected()) {
            for (Changeset changeset : (Collection<Changeset>) this.files) {
                try {
                    IgnorePattern.validate(changeset.getName());
                } catch (NorteRexException e) {
                    throw new ValidationException2("File '" + changeset.getRelativePath() + "' can't be ignored using its name, hence you have to ignore it by pattern.");
                }
            }

            if (this.files.size() > 1) {
                this.setDetail("Because of performance reasons it is recommended to ignore by pattern - if possible.");
            }
            return;
        }

        // Choosing a pattern clears any hint left from the name option.
        this.setDetail((String) null);
        String text = this.patternText.getTextOrNull();
        if (text == null) {
            throw new ValidationException2("Enter a pattern for the file(s) to be ignored. Use * to match multiple or ? for a single arbitrary character.");
        }
        IgnorePattern parsed;
        try {
            parsed = IgnorePattern.parse(text);
        } catch (NorteRexException e) {
            throw new ValidationException2(text + " is no valid pattern.");
        }

        // A pattern passes only if it is basic, has no path segments, is not negated and matches
        // every file name; for example "*.log" with files a.log and b.txt fails with a message
        // naming b.txt.
        if (parsed.isBasic() && !parsed.hasPathSegments()) {
            if (parsed.isNegation()) {
                throw new ValidationException2("The pattern must not contain '!'.\nOnly basic patterns are allowed.");
            }
            for (Changeset changeset : (Collection<Changeset>) this.files) {
                String fileName = changeset.getName();
                if (!parsed.matches(fileName, false)) {
                    throw new ValidationException2("The pattern must match all selected file names. For instance, '" + fileName + "' is not matched.");
                }
            }
            this.pattern = parsed;
            return;
        }
        // Reached for patterns that are not basic as well as those with path segments, both
        // reported with the same message.
        throw new ValidationException2("The pattern must not contain path segments.\nOnly basic patterns (containing no slash) are allowed.");
    }

    @Override
    protected void focusFirstControl() {
        // The pattern field gets focus only when enabled; otherwise the base dialog picks the
        // first control.
        if (this.patternText.isEnabled()) {
            this.patternText.focus();
        } else {
            super.focusFirstControl();
        }

    }

    @Override
    protected void dispose(int i) {
        // The location is read before the base dispose runs.
        this.choice = this.ignoreChoice.getLocation();
        super.dispose(i);
    }

    @Nullable
    public IgnorePattern getPattern() {
        return this.pattern;
    }

    public IgnoreScope getChoice() {
        return this.choice;
    }

    private void registerEditors(CheckingEditorRegistry registry) {
        // All three editors are validated through this dialog's checkEditor.
        registry.registerCheckingEditor(this.fileSelector, this);
        registry.registerCheckingEditor(this.patternSelector, this);
        registry.registerCheckingEditor(this.patternText, this);
    }

    private void refreshPatternState() {
        this.patternText.setEditable(this.patternSelector.isSelected());
    }
}
