/*
 * Confirmation callback given to HotfixFinishPage.show: once the dialog is confirmed, it asks the
 * page for a HotfixFinishStep built from the captured repository, configuration and branch, and
 * queues it on the command's task queue under the output label "Finish Hotfix".
 */
package norterex;

class HotfixFinishRunnable extends ConfirmOrDeclineAction
{
    final HotfixFinishPage page;
    final GitRepoSnapshot repository;
    final GitFlowConfig config;
    final BranchName hotfixBranch;
    final HotfixFinishCommand command;

    HotfixFinishRunnable(HotfixFinishCommand command, HotfixFinishPage page, GitRepoSnapshot repository, GitFlowConfig config, BranchName hotfixBranch)
    {
        this.command = command;
        this.page = page;
        this.repository = repository;
        this.config = config;
        this.hotfixBranch = hotfixBranch;
    }

    @Override
    protected void onConfirmed()
    {
        AbstractEnvironmentAction operation = page.createOperation(repository, config, hotfixBranch);
        command.context.getTaskQueue().execute(operation, new BaseOutputSource("Finish Hotfix"));
    }
}
