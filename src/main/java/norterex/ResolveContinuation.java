/*
 * Resumes chooseResolveTasks after the resolve dialog for one node is confirmed. onConfirmed turns
 * the chosen resolution and versions into a JiraIssueResolver and appends it to the shared task
 * list. It then passes the remaining nodes back to chooseResolveTasks, which repeats this cycle
 * until the list is empty and onDone runs.
 */
package norterex;

import java.util.List;

final class ResolveContinuation extends ConfirmOrDeclineAction {
    final ResolveIssueDialog chooser;
    final IssueNode issue;
    final List selectedTasks;
    final List remainingIssues;
    final Runnable onDone;
    final WindowStateProvider taskScheduler;
    final DialogParent context;

    ResolveContinuation(ResolveIssueDialog chooser, IssueNode issue, List selectedTasks,
                        List remainingIssues, Runnable onDone, WindowStateProvider taskScheduler, DialogParent context) {
        this.chooser = chooser;
        this.issue = issue;
        this.selectedTasks = selectedTasks;
        this.remainingIssues = remainingIssues;
        this.onDone = onDone;
        this.taskScheduler = taskScheduler;
        this.context = context;
    }

    @Override
    protected void onConfirmed() {
        List selectedVersions = this.chooser.getSelectedVersions();
        FieldValue log = chooser.getSelectedResolution();

        // A null resolution adds no task, but the remaining nodes are still processed.
        if (log == null) {
            IssueResolver.LOG.debug(" ... " + issue + " not selected");
        } else {
            IssueResolver.LOG.debug(" ... " + issue + " selected");

            JiraIssueResolver resolveTask = new JiraIssueResolver(issue.getSource(), issue.getName(),
                    selectedVersions, log);
            selectedTasks.add(resolveTask);
        }

        // remainingIssues was already shortened by chooseResolveTasks, so each call moves on to
        // the next node.
        IssueResolver.chooseResolveTasks(remainingIssues, selectedTasks, onDone, taskScheduler, context);
    }
}
