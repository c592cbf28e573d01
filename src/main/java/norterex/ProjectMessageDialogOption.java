/*
 * Stores the owner label, texts, project string, default flag and parent. When asked for a dialog,
 * it builds a CheckboxDialog from them, with the cancel text from DialogStrings and a null
 * argument in the slot after the default flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ProjectMessageDialogOption extends DialogTask {
    final IconLabel owner;
    final String title;
    final String message;
    final String detail;
    final String project;
    final boolean default_;
    final DialogParent dialogParent;

    ProjectMessageDialogOption(IconLabel owner, String title, String message, String detail, String project, boolean default_, DialogParent dialogParent) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.detail = detail;
        this.project = project;
        this.default_ = default_;
        this.dialogParent = dialogParent;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        CheckboxDialog checkboxDialog = new CheckboxDialog(this.owner, this.title, this.message, this.detail, this.project, DialogStrings.getCancel(), this.default_, null, this.dialogParent);
        return checkboxDialog;
    }
}
