package norterex;

final class SimpleRebaseCommand extends AbstractRebaseAction {

    final RangeLookup settings;
    final PageSource options;
    final DialogParent dialogParent;
    final Pathed target;

    SimpleRebaseCommand(RepositoryRoot repository, BranchCallback callback, RangeLookup settings, PageSource options, DialogParent dialogParent, Pathed target) {
        super(repository, callback);
        this.settings = settings;
        this.options = options;
        this.dialogParent = dialogParent;
        this.target = target;
    }

    @Override
    protected boolean abortRebase(Changeset sortedNodes, ClientEnvironment environment, OutputLineSink output, ProgressMonitor progressMonitor) throws NorteRexException {

        RebaseTodoEditor rebaseTodoEditor = RebaseTodoEditor.create(environment, this.settings, this.options, output, this.dialogParent);

        CommandListener listener = output.getOutputMode();

        try {
            rebaseTodoEditor.configureEnvironment(this.target, null, progressMonitor, listener, environment);
        } catch (NorteRexException e) {
            // Only a cancel inside the editor turns the failure into false; other errors propagate
            // once the finally block has disposed the editor.
            if (rebaseTodoEditor.isCancelled()) {
                return false;
            }
            throw e;

        } finally {
            rebaseTodoEditor.dispose();
        }
        PullRequestService pullRequestService = new PullRequestService(environment);
        pullRequestService.updatePullRequests();
        return true;
    }
}
