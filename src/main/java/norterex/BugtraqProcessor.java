/*
 * Dialog task that builds the rewrite-history dialog. It combines the commits and template
 * settings it was given with the options, commit format and dialog parent held by the owning
 * BugtraqFilter.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class BugtraqProcessor extends DialogTask {

    final List commits;
    final AppRegistry settings;

    final BugtraqFilter outer;

    BugtraqProcessor(BugtraqFilter filter, List commits, AppRegistry settings) {
        this.outer = filter;
        this.commits = commits;
        this.settings = settings;
    }

    @NotNull
    protected RewriteHistoryDialog createTask() {
        RewriteHistoryDialog dialog = new RewriteHistoryDialog(
                this.commits, this.settings, this.outer.options, this.outer.commitFormat, this.outer.dialogParent);
        if (dialog == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return dialog;
        }
    }

    /**
     * Delegates to createTask, so the base task shows the rewrite-history dialog that
     * BugtraqFilter later casts back.
     */
    @Override
    @NotNull
    protected BaseDialog createDialog() {
        BaseDialog res = this.createTask();
        if (res == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return res;
        }
    }
}
