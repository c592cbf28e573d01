/*
 * Blames the requested changeset at the given tree in the background, then returns an EDT action
 * that opens the resulting annotate window and selects the requested line when one was given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitBlameTask extends ContextCommand {

    private final Changeset request;
    private final Integer line;
    private final TextSource2 tree;
    private final AnnotateSource context;

    public GitBlameTask(@NotNull Changeset request, @Nullable Integer line, @Nullable TextSource2 tree, @NotNull AnnotateSource params, @NotNull EdtHolder context) {
        super(context);

        this.request = request;
        this.line = line;
        this.tree = tree;
        this.context = params;
    }

    @Nullable
    @Override
    protected EdtResult executeWith(@NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent context) throws NorteRexException {
        GitAnnotateFrame view = BlameGenerator2.blameFile(request, tree, this.context, this.context.getKeyStrokeMapper(), progress, cancel, context);
        // A null view ends the task with no EDT result.
        if (view == null)
            return null;

        return result -> {
            view.openShell(true);
            // Selection is skipped when no line was requested.
            if (line != null)
                view.selectLine(line);
        };
    }

}
