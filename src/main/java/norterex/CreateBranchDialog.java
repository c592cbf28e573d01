/*
 * Dialog that asks for a new ref name and whether it is a bookmark or a branch. The name field is
 * registered with this checker, so its edits run checkEditor, which rejects a missing name and
 * then applies the validator's name check and new-branch check. On affirmation the entered name
 * and radio choice are stored before the base affirmation runs. Until then getRef returns null and
 * isBookmark returns false.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreateBranchDialog extends ValidatedDialog implements EditorChecker {
    private final BranchNameValidator nameValidator;
    private final List existingNames;
    private TagNameField nameField;
    private RadioChoice typeChoice;
    private RefName newRef;
    private boolean isBookmark;

    public CreateBranchDialog(@NotNull BranchNameValidator nameValidator, List existingNames, @NotNull DialogParent parent) {
        super(268437616, ForkStrings.getForkLabel(), ForkStrings.getForkPrompt(), Icons.addBranch(), parent);
        this.nameValidator = nameValidator;
        this.existingNames = existingNames;
        this.setTitle(DialogTitles.branchTitle());
        this.affirmativeAction().setName(DialogTitles.branchTitle());
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        // Only the name field is registered with this checker, so any other editor is an assertion
        // failure.
        Assertions.check(editor == this.nameField);
        this.storeNewRef(this.nameField.getTextOrNull());
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        Composite composite1 = WidgetFactory.createOutlinedComposite(composite);
        this.nameField = new TagNameField(ForkStrings.getForkTitle(), composite1);
        this.nameField.setItems(this.existingNames, "");
        ItemGroup group = new ItemGroup();
        // The first option is the bookmark and the second is the branch, and onAffirmation depends
        // on this order.
        this.typeChoice = RadioChoice.create("Create", "Bookmark (light-weight)", "Branch (heavy-weight)", group, true, composite1);
        this.getLog().registerCheckingEditor(this.nameField, this);
        this.nameField.applyStyle(this.layout);
        this.typeChoice.applyStyle(this.layout);
        GridLayoutHelper h = GridLayoutHelper.createGrid(composite1);
        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();
        h.placeItem(this.nameField, h.addRowFixed(), 0);
        h.addColumnFixed();
        h.addRowFixed(0, group);
        h.placeItemSpan(this.typeChoice, h.addRowGrow() - 1, 0, 2, 1);
        return composite1;
    }

    @Override
    protected void onAffirmation() {
        String s = Assertions.checkNotNull(this.getEnteredName());
        this.newRef = new RefName(s);
        // Bookmark unless the second option (branch) is selected.
        this.isBookmark = !this.typeChoice.isSecondSelected();
        super.onAffirmation();
    }

    public RefName getRef() {
        return this.newRef;
    }

    /**
     * Returns whether a bookmark rather than a branch was chosen.
     */
    public boolean isBookmark() {
        return this.isBookmark;
    }

    @Nullable
    private String getEnteredName() {
        return this.nameField.getTextOrNull();
    }

    private void storeNewRef(@Nullable String refName) throws ValidationException2 {
        // A null name means no usable text was entered, so it is rejected before the validator
        // sees it.
        if (refName == null) {
            throw new ValidationException2();
        } else {
            this.nameValidator.validateName(refName);
            this.nameValidator.checkNewBranch(new RefName(refName));
        }
    }
}
