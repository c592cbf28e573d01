package norterex;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message pane of a project window and of the log window. It edits the message of the
 * next commit, which the commit action takes from {@link #getHistory()}; the message written for
 * a repository is kept in that repository's settings while another repository is selected.
 */
public final class CommitMessageController {

    private final RootSettingsSet rootSettings;
    private final CommitMessageHistory history = new CommitMessageHistory(new MessageHistoryStorage());
    @Nullable
    private MessageEditor messageEditor;
    @Nullable
    private File root;

    public CommitMessageController(@NotNull RootSettingsSet rootSettings, @NotNull Shell shell) {
        this.rootSettings = rootSettings;
    }

    @NotNull
    public CommitMessageHistory getHistory() {
        return history;
    }

    /**
     * The pane "message"; the names of the selected repositories are not marked as misspelled.
     */
    @NotNull
    public FocusGroupPanel createTab(@NotNull SelectionSupplier selection, @NotNull PageSource pageSource, @NotNull EventBus eventBus, @NotNull FocusTracker focusTracker, @NotNull DialogParent dialogParent) {
        messageEditor = CommitSupport.createDefaultCommitNode(null, null, pageSource, null, null, dialogParent);
        return new FocusGroupPanel("message", MenuStrings.getCommitMessageLabel(), focusTracker) {
            private Control control;

            @NotNull
            @Override
            protected Control createControl(@NotNull Composite parent) {
                // The spell check skips the words of these paths: the selected repositories' own.
                control = messageEditor.createControl(() -> {
                    Set paths = new HashSet();
                    for (Object repository : selection.getSelection()) {
                        paths.add(UnixPath.fromString(((GitRepoSnapshot) repository).getDirectory().getPath()));
                    }
                    return paths;
                }, null, parent);
                messageEditor.setMessage(history.getMessage());
                messageEditor.addEditorListener(editor -> history.setMessage(messageEditor.getMessage()));
                return control;
            }

            @Override
            protected Set focusComponents() {
                return Collections.singleton(control);
            }
        };
    }

    /**
     * Follows the repository of the selected files: the message of the former repository is
     * stored in its settings, and the one stored for the new repository is shown.
     */
    public void setRoot(@NotNull FileSelection selection) {
        File newRoot = null;
        for (Object item : selection.getItems()) {
            File directory = ((ItemDetail) item).getCommit().getDirectory();
            if (newRoot != null && !newRoot.equals(directory)) {
                newRoot = null;
                break;
            }
            newRoot = directory;
        }
        if (newRoot == null || newRoot.equals(root)) {
            return;
        }

        if (root != null) {
            rootSettings.getRootSettings(root).getCommitNotesSettings().setCommitNotes(history.getMessage());
        }
        root = newRoot;
        String message = rootSettings.getRootSettings(root).getCommitNotesSettings().getCommitNotes();
        history.setMessage(message);
        if (messageEditor != null) {
            messageEditor.setMessage(message);
        }
    }
}
