package norterex;

import java.util.ArrayList;
import java.util.List;

class GroupCommitsBySubjectItem extends UiAction
{
    final AcceleratorTable handler;

    final RewriteHistoryDialog owner;

    GroupCommitsBySubjectItem(RewriteHistoryDialog parent,
                              String title, AcceleratorTable handler)
    {
        super(title);
        this.owner = parent;
        this.handler = handler;
    }

    @Override
    protected void executeAction()
    {
        List subjects = new ArrayList();
        CommitGroup current = null;
        String previousSubject = null;
        int index = this.owner.todoList.size();
        // The list is walked from the end backwards, so removing and inserting at index never
        // shifts entries that are still to be visited. Example: [A "fix", B "fix", C "x"] visits
        // C, then B (subject differs, so current becomes B), then A (subject matches, so A and B
        // are replaced by one group at index 0), giving [G, C].
        while (index-- > 0)
        {
            CommitGroup commit = (CommitGroup) this.owner.todoList.get(index);
            String subject = CommitSelections.normalizeSubject(commit.getKey());
            if ((current != null) && (subject.equals(previousSubject)))
            {
                List tmp = new ArrayList(2);
                tmp.add(current);
                tmp.add(commit);
                CommitGroup grouped = new CommitGroup(tmp, subject);
                // The first remove takes the commit at index and the second takes the old current,
                // which has slid down from index+1. The group then takes their place.
                this.owner.todoList.remove(index);
                this.owner.todoList.remove(index);
                this.owner.todoList.add(index, grouped);
                // Only grouped items are ever added to subjects, so removing a plain commit here
                // changes nothing. When a run has three or more commits, the group from the
                // previous step is replaced by the new, larger group.
                subjects.remove(current);
                subjects.add(grouped);
                current = grouped;
                continue;
            }
            current = commit;
            previousSubject = subject;
        }

        this.owner.selectAutoSquashable(subjects, this.handler);
        this.owner.refreshSquashMarks(this.handler);
    }
}
