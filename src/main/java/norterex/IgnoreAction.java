package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import lombok.SneakyThrows;

/**
 * The Ignore command: adds the selected files, by name or by one pattern, to the ignore file the
 * user chooses, removing tracked files from Git control first.
 */
public final class IgnoreAction extends RepositoryAction {

    private final WindowStateProvider windowState;
    private final Settings settings;

    public IgnoreAction(@NotNull WindowStateProvider windowState, @NotNull Settings settings, @NotNull ViewActionContext context) {
        super(context);
        this.windowState = windowState;
        this.settings = settings;
    }

    /**
     * Enabled for a selection of files none of which is ignored already.
     */
    @Override
    public boolean canExecute(@NotNull RepoView view) {
        FileSelection selection = view.getSelection();
        return !selection.isEmpty() && !selection.hasAnyWorktreeStateIn(FileStatusType.setOf(FileStatusType.IGNORED));
    }

    @Override
    public void execute(@NotNull RepoView view) {
        List files = new ArrayList();
        List tracked = new ArrayList();
        for (ItemDetail item : (Collection<ItemDetail>) view.getSelection().getItems()) {
            files.add(item.getPath());
            if (item.getFileStatusType() != FileStatusType.UNTRACKED) {
                tracked.add(item.getPath());
            }
        }
        IgnorePatternDialog dialog = new IgnorePatternDialog(files, !tracked.isEmpty(), windowState, settings, context.getDialogParent());
        dialog.show(option -> {
            if (option == 2) {
                ignore(files, tracked, dialog.getPattern(), dialog.getChoice());
            }
        });
    }

    /**
     * Removes the tracked files from the index, keeping them on disk, and then writes one rule per
     * file: the given pattern, or else the file's escaped name (its path from the root for a
     * top-level ignore file).
     */
    @SneakyThrows(NorteRexException.class)
    private void ignore(List files, List tracked, IgnorePattern pattern, IgnoreScope scope) {
        Map patterns = new HashMap();
        for (Changeset file : (List<Changeset>) files) {
            IgnorePattern rule = pattern;
            if (rule == null) {
                // The dialog has checked that every name can be written as a pattern.
                String[] segments = scope.topLevel ? file.getRepoPath().getSegments() : new String[] {file.getName()};
                String text = "";
                for (String segment : segments) {
                    text += "/" + IgnorePattern.escape(segment);
                }
                rule = IgnorePattern.parse(text);
            }
            ((Map) patterns.computeIfAbsent(file.getRoot(), root -> new HashMap())).put(file.getRepoPath(), rule);
        }
        if (!tracked.isEmpty()) {
            context.getTaskQueue().execute(new RemoveFilesTask(tracked, false), new BaseOutputSource("Remove"));
        }
        context.getTaskQueue().execute(new IgnorePatternTask(files, patterns, scope), new BaseOutputSource(IgnoreStrings.getName()));
    }
}
