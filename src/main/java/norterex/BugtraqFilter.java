package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BugtraqFilter extends RebaseTodoEditor {

    final RangeLookup options;
    final PageSource commitFormat;
    final DialogParent dialogParent;
    final ClientEnvironment environment;

    /**
     * Takes two environments: the first goes to the superclass and the second is kept for reading
     * the template commit. commitOptions is stored as the dialog parent.
     */
    BugtraqFilter(
            long pid,
            ClientEnvironment repository,
            OutputLineSink output,
            RangeLookup options,
            PageSource commitFormat,
            DialogParent commitOptions,
            ClientEnvironment repository7
    ) {
        super(pid, repository, output);
        this.options = options;
        this.commitFormat = commitFormat;
        this.dialogParent = commitOptions;
        this.environment = repository7;
    }

    @Override
    @Nullable
    protected List editTodo(@NotNull List commits) {
        AppRegistry templateCommit = this.readBugtraqConfig();

        BugtraqProcessor task = new BugtraqProcessor(this, commits, templateCommit);
        RewriteHistoryDialog dialog = (RewriteHistoryDialog) task.getConfirmedDialog();

        return dialog == null ? null : dialog.getLog();
    }

    /**
     * A read failure is logged and treated as having no template, so null is passed on as the
     * dialog settings.
     */
    @Nullable
    private AppRegistry readBugtraqConfig() {
        try {
            // Unreachable throw that lets the NorteRexException catch below compile.
            if (false) throw (NorteRexException) null;
            return CommitSupport.findTemplateCommit(this.environment);
        } catch (NorteRexException e) {
            this.logError("Could not read bugtraq config", e);
            return null;
        }
    }
}
