package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the page for choosing among the candidate submodule URLs, listed in the given order.
 */
final class CandidatePicker extends DialogTask {
    final List urls;
    final DialogParent monitor;

    CandidatePicker(List urls, DialogParent monitor) {
        this.urls = urls;
        this.monitor = monitor;
    }

    @NotNull
    protected AddSubmodulePage newPicker() {
        AddSubmodulePage page = new AddSubmodulePage(this.urls, this.monitor);
        return page;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        AddSubmodulePage page = this.newPicker();
        return page;
    }
}
