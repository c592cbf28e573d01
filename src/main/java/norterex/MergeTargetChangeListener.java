/*
 * Any change in a watched editor makes the owning merge page reload its commit message from the
 * server; the editor argument is ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MergeTargetChangeListener implements EditorListener {


    @Override
    public void editorChanged(@NotNull CheckableEditor editor)
    {

        owner.updateCommitMessageFromServer();
    }

    final PullRequestMergePage owner;

    MergeTargetChangeListener(PullRequestMergePage owner) {

        this.owner = owner;
    }

}
