/*
 * Dialog task that opens an AddSubmodulePage listing the candidate submodule URLs under the given
 * dialog parent; createDialog returns whatever newPicker builds, so overriding newPicker changes
 * the dialog this task shows.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CandidatePicker extends DialogTask {
    final List urls;
    final DialogParent dialogParent;

    CandidatePicker(List urls, DialogParent monitor) {
        this.urls = urls;
        this.dialogParent = monitor;
    }

    @NotNull
    protected AddSubmodulePage newPicker() {
        AddSubmodulePage page = new AddSubmodulePage(this.urls, this.dialogParent);
        return page;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        AddSubmodulePage page = this.newPicker();
        return page;
    }
}
