/*
 * Shows a diff view for the file chosen in a BlameModel. The title and help text are fixed when
 * the view is built. updateFromSelection reads the compare file and the diff content from the
 * model and passes the commit id and the diff's before and after commits to
 * AbstractDiffView.updateView.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CommitCompareView extends AbstractDiffView
{
    public CommitCompareView(@NotNull final CompareEditorSettings compareEditorSettings,
                             @NotNull final PaneHost paneHost,
                             @NotNull final GravatarCache gravatarCache,
                             @NotNull final DateFormatSource dateFormatSource,
                             @NotNull final Settings settings,
                             @NotNull final ListenerList listenerList)
    {
        super("Commit Compare",
                compareEditorSettings,
                paneHost,
                gravatarCache,
                dateFormatSource,
                settings,
                listenerList,
                getHelpText());
    }

    public void updateFromSelection(@NotNull final BlameModel model)
    {
        final ConflictRegion file = model.getCompareFile();
        final DiffResult diff = model.getCompareContent();
        // Each missing piece becomes null rather than failing: no compare file gives a null commit
        // id, and no diff gives null before and after commits. The last argument is always null
        // here.
        updateView(file != null ? file.getCommitId() : null,
                diff,
                diff != null ? diff.getBeforeCommit() : null,
                diff != null ? diff.getAfterCommit() : null,
                null);
    }

    /**
     * This is static because its result is an argument to the super constructor call, where no
     * instance method can run yet.
     */
    private static String getHelpText()
    {
        return "This view shows the diff for the selected file from the above *Files* view.";
    }
}
