package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class RewriteSquashAction extends RowSelectionFilter
{
    final AcceleratorTable handler;

    final RewriteHistoryDialog owner;

    RewriteSquashAction(RewriteHistoryDialog owner,
                         RowSelectionModel model, AcceleratorTable table)
    {
        super(model);
        this.owner = owner;
        this.handler = table;
    }

    @Override
    protected boolean checkActive(@NotNull RowSelectionModel model)
    {
        if (!super.checkActive(model))
        {
            return false;
        }
        if (model.getSelectionCount() < 2)
        {
            return false;
        }

        // only consecutive commits can be squashed
        int last = -1;
        for (Iterator it = model.getItems().iterator(); it.hasNext(); )
        {
            CommitGroup obj =
                    (CommitGroup) it.next();
            int next = this.owner.todoList.indexOf(obj);
            Assertions.check(next >= 0);
            if (last < 0)
            {
                last = next + 1;
                continue;
            }
            if (next != last)
                return false;
            last++;
        }
        return true;
    }

    protected void squashCommits(@NotNull RowSelectionModel selection)
    {
        List groups = selection.getItems();

        if (groups.size() < 2)
        {
            return;
        }

        // The index of the first selected row is where the squashed group will be inserted. For
        // consecutive rows this is the start of the block.
        int topCommitIndex = this.owner.todoList.indexOf(groups.get(0));
        Assertions.check(topCommitIndex >= 0);

        // A reversed copy of the selection becomes the children of the new group. The message is
        // still joined in selection order.
        List<CommitGroup> children = new ArrayList(groups);
        Collections.reverse(children);

        String implied = SquashCommand.joinMessages(groups, group -> ((CommitGroup) group).getKey());
        EditRebaseMessageDialog dialog = this.owner.createMessageDialog(implied, "Squash Commits",
                "Commit message for the new commit", "Provide the message for the new, squashed commit.");
        dialog.show(new RewriteSquashHandler(this, children, dialog, topCommitIndex));
    }

    @Override
    protected void performOn(@NotNull Object context)
    {
        squashCommits((RowSelectionModel) context);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object context)
    {
        return checkActive((RowSelectionModel) context);
    }
}
