package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reloads the merge page's commit message from the server whenever the watched editor changes.
 */
class EditorChangeListener4 implements EditorListener {


    @Override
    public void editorChanged(@NotNull CheckableEditor editor)
    {

        owner.updateCommitMessageFromServer();
    }

    final PullRequestMergePage owner;

    EditorChangeListener4(PullRequestMergePage owner) {

        this.owner = owner;
    }

}
