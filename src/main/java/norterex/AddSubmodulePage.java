/*
 * Shows a sheet dialog with one text field for the URL or path of a submodule to register, and
 * offers the given entries as choices in that field. The field is registered with the dialog's
 * log, with this page as its checker, so checkEditor can reject an empty field before the dialog
 * is affirmed. On affirmation the text is copied into url, which getUrl then returns to the
 * caller.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog to enter the URL or path of a submodule to register.
 */
final class AddSubmodulePage extends ValidatedDialog implements EditorChecker {

    private final List entries;

    private TagNameField urlEditor;
    /**
     * Set only in onAffirmation and stays null until then.
     */
    private String url;


    public AddSubmodulePage(List entries, @NotNull DialogParent parent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, SubmoduleTexts.registerNestedTitle(), SubmoduleTexts.selectUrlText(), parent);
        this.entries = entries;
        setTitle(SubmoduleLabels.getRegisterSubmoduleText());
    }


    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite parent2 = WidgetFactory.createOutlinedComposite(parent);

        urlEditor = new TagNameField(SubmoduleTexts.urlTitle(), parent2);
        urlEditor.setItems(this.entries, null);
        urlEditor.finish();
        getLog().registerCheckingEditor(urlEditor, this);

        // Three columns (scaled, padding, growing) and one fixed row, with the field placed in
        // cell 0,0.
        GridLayoutHelper helper = GridLayoutHelper.createGrid(parent2);
        helper.addColumnScaled();
        helper.addColumnPadding();
        helper.addColumnGrow();
        helper.addRowFixed();

        helper.placeItem(urlEditor, 0, 0);

        return parent2;
    }


    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        // getTextOrNull yields null for an empty field, so only a blank URL field raises the error
        // and any other editor passes unchecked.
        if (editor == this.urlEditor && this.urlEditor.getTextOrNull() == null) {
            throw new ValidationException2("Please enter a valid URL or path for the submodule.");
        }
    }


    @Override
    protected void onAffirmation() {
        url = urlEditor.getTextOrNull();

        super.onAffirmation();
    }


    /**
     * Returns the URL or path entered on affirmation; null if the dialog was
     * never affirmed.
     */
    @NotNull
    public String getUrl() {
        return url;
    }
}
