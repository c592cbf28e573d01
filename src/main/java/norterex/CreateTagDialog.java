/*
 * Dialog that asks for a tag name and a local flag, and records whether an existing tag may be
 * overwritten. Edits to the name field run checkEditor, which rejects a missing name and checks
 * the short name. On affirmation a free name completes at once. A taken name opens an overwrite
 * prompt whose OverwriteTagAction sets overwriteConfirmed and calls finishAffirmation.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CreateTagDialog extends ValidatedDialog implements EditorChecker {
    private final BranchExistenceChecker existenceChecker;
    private final List existingTags;
    private TagNameField nameField;
    private CheckboxField localCheck;
    /**
     * Package-visible so OverwriteTagAction can set it; it stays false unless the overwrite prompt
     * is confirmed.
     */
    boolean overwriteConfirmed;
    private RefName newTag;
    private boolean isLocal;

    public CreateTagDialog(@NotNull String title, @NotNull BranchExistenceChecker existenceChecker, @NotNull List existingTags, @NotNull DialogParent parent) {
        super(268437616, title, "Enter the name of the tag and deside whether the tag should be local. Local tags won\'t be pushed.", Icons.getTag(), parent);
        this.existenceChecker = existenceChecker;
        this.existingTags = existingTags;
        this.setTitle(DialogTitles.tagTitle());
        this.affirmativeAction().setName("Add Tag");
        this.affirmativeAction().setEnabledByUser(false);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        Composite composite1 = WidgetFactory.createOutlinedComposite(composite);
        this.nameField = new TagNameField("Tag Name", composite1);
        this.nameField.setItems(this.existingTags, "");
        this.localCheck = new CheckboxField("Local tag", composite1);
        this.getLog().registerCheckingEditor(this.nameField, this);
        this.nameField.applyStyle(this.layout);
        this.localCheck.applyStyle(this.layout);
        GridLayoutHelper h = GridLayoutHelper.createGrid(composite1);
        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();
        h.addRowFixed();
        h.addColumnFixed();
        h.addRowFixed();
        h.placeItem(this.nameField, 0, 0);
        h.place(this.localCheck.getControl(), 2, 2);
        return composite1;
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        if (editor == this.nameField) {
            String name = this.nameField.getTextOrNull();
            // A null text means no name was entered, and it is rejected before the existence
            // checker is consulted.
            if (name == null) {
                throw new ValidationException2();
            }

            this.existenceChecker.checkShortName(name);
        }

    }

    @Override
    protected void onAffirmation() {
        // Name and local flag are stored before the existence check, so the overwrite path, which
        // ends in finishAffirmation, still sees them.
        this.newTag = new RefName(this.nameField.getRequiredText());
        this.isLocal = this.localCheck.isChecked();
        // When the name is taken, the base affirmation is held back until the user answers the
        // overwrite prompt.
        if (!this.existenceChecker.isBranchTaken(this.newTag)) {
            super.onAffirmation();
        } else {
            (new CheckboxDialog(DialogTitles.tagTitle(), "The tag \'" + this.newTag.getShortName() + "\' already exists. Do you want to overwrite it?", "Click \'" + DialogStrings.getCancel() + "\' to choose a different tag name.", "Overwrite", true, null, this.getOwner())).show(new OverwriteTagAction(this));
        }
    }

    public RefName getTag() {
        return this.newTag;
    }

    /**
     * Returns whether the tag is local.
     */
    public boolean isLocal() {
        return this.isLocal;
    }

    public boolean isOverwriteConfirmed() {
        return this.overwriteConfirmed;
    }

    // Completes the affirmation without checking again for an existing tag
    void finishAffirmation() {
        super.onAffirmation();
    }
}
