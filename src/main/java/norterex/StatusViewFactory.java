/*
 * Builds annotate content for a revision and binds two history commands to handlers. The compare
 * command opens a diff against the previous revision, and the log command shows commit details.
 * Both handlers use the frame's revision and share one ControlShellTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class StatusViewFactory extends AnnotateContent {
    public StatusViewFactory(@NotNull AnnotateFrame vcsType,
                             @NotNull RepositoryViewContext repositoryViewContext,
                             @NotNull HistoryCommands historyCommands,
                             @NotNull KeyStrokeMapping keyMapping, @NotNull AnnotateSettings settings,
                             @NotNull AnnotateView view,
                             @NotNull EditorSettings editorSettings,
                             @NotNull DialogParent screen, @NotNull HistoryModel2 historyModel,
                             @NotNull AnnotateColumns annotateColumns,
                             @NotNull TaskScheduler scheduler,
                             @NotNull SessionFactory repositories,
                             @NotNull CommitGraph2 graph) {
        // Null is passed for the seventh superclass argument; the other arguments are forwarded in
        // order.
        super(vcsType, repositoryViewContext, historyCommands, keyMapping, settings, view, null,
                editorSettings, screen, historyModel, annotateColumns);
        // One task object is created and given to both handlers.
        ControlShellTask task = new ControlShellTask(vcsType, screen);
        // The compare handler also gets the scheduler, the session factory and the context's
        // compare launcher.
        addItemAction(HistoryCommands.compareCommand, new DiffWithPreviousHandler(settings,
                vcsType.getRevision(), task, scheduler,
                repositories, repositoryViewContext.getCompareLauncher()));
        // The commit details handler uses the commit graph together with the annotate settings and
        // the repository view context.
        addItemAction(HistoryCommands.logCommand, new CommitDetailsHandler(graph, settings,
                vcsType.getRevision(), repositoryViewContext, task));
    }
}
