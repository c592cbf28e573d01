/*
 * Applies an edited commit message after its dialog is confirmed, then selects that single commit
 * and refreshes the squash marks in the owning dialog.
 */
package norterex;

import java.util.Collections;
import java.util.List;

class EditMessageTask extends ConfirmOrDeclineAction
{
    final CommitGroup commit;
    final EditRebaseMessageDialog dialog;
    final EditRowMessageAction owner;

    EditMessageTask(EditRowMessageAction action,
                    CommitGroup commit, EditRebaseMessageDialog dialog)
    {
        this.owner = action;
        this.commit = commit;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed()
    {
        this.commit.setSubject(this.dialog.getMessage());
        // The same single-element list is passed as both arguments, so the edited commit ends up
        // as the only selected row.
        List selection = Collections.singletonList(this.commit);
        this.owner.handler.updateSelection(selection, selection);
        this.owner.owner.refreshSquashMarks(this.owner.handler);
    }
}
