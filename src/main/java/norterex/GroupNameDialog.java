/*
 * Dialog that asks for a new group's name. The Add button starts disabled, and editorChanged
 * enables it once text is present, showing a note when the name matches an existing group.
 * onAffirmation stores the required text, and callers read it through getGroupName after
 * confirmation.
 */
package norterex;

import java.util.Iterator;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GroupNameDialog extends OptionDialog implements EditorListener {
    private final ClientContext repositories;
    private TextEntryField nameField;
    private String groupName;

    public GroupNameDialog(@NotNull ClientContext repositories, @NotNull DialogParent window) {
        super(268437616, "Enter the group name", "After having created the group, you can move repositories inside it.",
                window);
        this.repositories = repositories;
        this.setTitle("Add Group");
        this.affirmativeAction().setName("Add");
        // Starts disabled because the name field is empty when the dialog opens.
        this.affirmativeAction().setEnabledByUser(false);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite group = WidgetFactory.createOutlinedComposite(parent);
        this.nameField = TextEntryField.createSingleLine("Group Name", group);
        this.nameField.setTrimming(false, true);
        this.nameField.setVisibleLength(20);
        this.nameField.finish();
        this.nameField.addListener(this);
        GridLayoutHelper.applyItem(this.nameField);
        return group;
    }

    @Override
    public void editorChanged(@NotNull CheckableEditor editor) {
        this.openShell();
        // A duplicate name only sets the detail message and leaves the button state to openShell;
        // null clears the message.
        this.setDetail(this.groupNameExists(this.nameField.getTextOrNull()) ? "A group with this name already exists." : null);
    }

    @Override
    protected void onAffirmation() {
        // getGroupName returns null until this has run.
        this.groupName = this.nameField.getRequiredText();
        super.onAffirmation();
    }

    public String getGroupName() {
        return this.groupName;
    }

    private boolean groupNameExists(@Nullable String name) {
        // Having no text never counts as an existing name.
        if (name == null) {
            return false;
        } else {
            Iterator iterator = this.repositories.getGroups().iterator();

            RepositoryGroup group;
            // Scans all groups and returns true at the first exact, case-sensitive name match, or
            // false once the iterator is exhausted.
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                group = (RepositoryGroup) iterator.next();
            } while (!Objects.equals(group.getName(), name));

            return true;
        }
    }

    // Enables the OK action only when a group name has been entered.
    private void openShell() {
        this.affirmativeAction().setEnabledByUser(this.nameField.getTextOrNull() != null);
    }
}
