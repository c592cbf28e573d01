/*
 * Modal dialog that asks where to save a repository file and whether to take its state before or
 * after the commit. It offers a path field filtered by the file's extension, two save buttons and
 * a cancel button. The save buttons validate the path. On confirmation, OverwriteConfirmCallback
 * writes selectedFile and saveBefore back into this dialog before closing it. SaveFileCallback
 * then reads them through the getters.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SaveFileDialog extends OptionDialog {
    final boolean allowBefore;
    final boolean allowAfter;
    private final File repoFile;
    /**
     * Created in createContent, so it is null until the dialog content has been built.
     */
    FilePathField fileField;
    /**
     * Set only by OverwriteConfirmCallback on a confirmed save; null otherwise.
     */
    File selectedFile;
    boolean saveBefore;

    public SaveFileDialog(boolean allowBefore, boolean allowAfter, File repoFile, @NotNull DialogParent parent) {
        // The message explains the Before/After choice only when both sides are allowed.
        super(268437616, "Save the repository file", allowBefore && allowAfter ? "Select whether to save the file state Before or After the selected commit." : "Select the local file to saved to.", parent);
        if (parent == null) {
            throw new IllegalArgumentException("Argument " + 3 + " for @NotNull parameter must not be null");
        }
        // At least one side must be saveable, otherwise the dialog would have no enabled save
        // button.
        Assertions.check(allowBefore || allowAfter);
        this.allowBefore = allowBefore;
        this.allowAfter = allowAfter;
        this.repoFile = repoFile;
        this.setTitle("Save File As");
    }

    @Override
    protected void populate(@NotNull ButtonBar buttonBar) {
        if (buttonBar == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        Button afterButton = buttonBar.addButton(new SaveButtonAction(this, false), ButtonRole.AFFIRMATION);
        Button beforeButton = buttonBar.addButton(new SaveButtonAction(this, true), ButtonRole.AFFIRMATION);
        buttonBar.addButton(new OptionAction(this, DialogStrings.getCancel(), -1), ButtonRole.CANCEL);
        this.layout.addButton(afterButton);
        this.layout.addButton(beforeButton);
        // After is the default when enabled; otherwise Before, which the constructor's assertion
        // then guarantees is enabled.
        this.setDefaultButton(afterButton.isEnabled() ? afterButton : beforeButton);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        Composite panel = WidgetFactory.createOutlinedComposite(composite);
        String extension = PathUtils.getExtension(this.repoFile.getName());
        ValuePair valuePair = null;
        // Extensions of up to four characters get a file filter. For example, "java" gives the
        // label "*.java-files" with pattern "*.java"; longer or missing extensions get none.
        if (extension != null && extension.length() < 5) {
            valuePair = new ValuePair("*." + extension + "-files", "*." + extension);
        }
        this.fileField = FilePathField.createTextField("Target File", FileChooser.save(valuePair, TargetFileCreator.create(this.getTitle()), this.getTitle()), this.getOwner(), panel);
        // Prefills the repository file's work-tree path, so confirming without changes overwrites
        // that file after the overwrite prompt.
        this.fileField.setFile(this.repoFile);
        this.fileField.applyStyle(this.layout);
        GridLayoutHelper.applyPanel(this.fileField);
        if (panel == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return panel;
    }

    @Override
    protected void focusFirstControl() {
        this.fileField.setFocus();
    }

    public boolean isSaveBefore() {
        return this.saveBefore;
    }

    @NotNull
    public File getSelectedFile() {
        File file = this.selectedFile;
        if (file == null) {
            // Throws when called before a save button confirmed a file, e.g. after cancel.
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return file;
    }

}
