package norterex;

import java.util.Collections;
import java.util.List;

class RewriteSquashHandler extends ConfirmOrDeclineAction
{
    final List commits;
    final EditRebaseMessageDialog dialog;
    final int index;
    final RewriteSquashAction owner;

    RewriteSquashHandler(RewriteSquashAction action,
                       List toSquash, EditRebaseMessageDialog dialog, int index)
    {
        this.owner = action;
        this.commits = toSquash;
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    protected void onConfirmed()
    {
        CommitGroup source = new CommitGroup(this.commits, this.dialog.getMessage());
        // Removal happens before insertion, so the index now points at where the consecutive block
        // began. For example, [a, b, c, d] with b and c squashed at index 1 becomes [a, S, d].
        this.owner.owner.todoList.removeAll(this.commits);
        this.owner.owner.todoList.add(this.index, source);

        List selection = Collections.singletonList(source);
        this.owner.handler.updateSelection(selection, selection);
        this.owner.owner.refreshSquashMarks(this.owner.handler);
    }
}
