/*
 * Creates a pull request on the server from the choices captured when the create page was
 * confirmed. MergeStartAction builds it with the selected target repository, revision key, split
 * title/description and reviewer list. The task framework later calls run, which narrows the
 * identity to RepositoryId2 and hands off to execute. execute resolves a StashClient for the
 * running repository and posts the pull request from the stored values, so these fields must be
 * filled when the runner is constructed.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class MergeExecutor2
		implements MergeRunner2
{
	/**
	 * Target repository of the new pull request, taken from the selected RepoRevisionKey; it can
	 * differ from the repository whose credentials are resolved in execute.
	 */
	final RepositoryId2 repositoryId;
	final RepoRevisionKey request;
	/**
	 * Two-part title/description split; both parts are cast to String when the request is sent.
	 */
	final BlockSplit result;
	/**
	 * Reviewers as returned by the page, passed through unchanged.
	 */
	final List items;
	/**
	 * Back-reference that supplies the processor's ServiceContext and the source branch held in
	 * its context field.
	 */
	final MergeStartAction action;

	MergeExecutor2(MergeStartAction action, RepositoryId2 repositoryId, RepoRevisionKey request, BlockSplit result, List items)
	{
		this.action = action;
		this.repositoryId = repositoryId;
		this.request = request;
		this.result = result;
		this.items = items;
	}


	public void execute(@NotNull GitRepoSnapshot param1Repository2, @NotNull RepositoryId2 param1RepositoryId2, @NotNull ClientEnvironment param1RepositoryEnvironment, @NotNull OutputLineSink param1OutputSink2, @NotNull PathChangeListener param1ChangeListener9, @NotNull ObjectConsumer param1RepositoryConsumer, @NotNull ProgressMonitor param1ProgressMonitor, @NotNull CancelToken param1CancelToken, @NotNull DialogParent param1DialogParent) throws NorteRexException {
		// Each @NotNull argument is checked in parameter order, and a null one raises
		// IllegalArgumentException naming its index, 0 to 8. Credentials are resolved with the
		// processor's ServiceContext against the identity passed in, and the first element of the
		// returned pair is the client. The pull request itself uses the stored target id, the
		// revision of the stored key, the action's branch and the two split parts.
		if (param1Repository2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (param1RepositoryId2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (param1RepositoryEnvironment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (param1OutputSink2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));  if (param1ChangeListener9 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));  if (param1RepositoryConsumer == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));  if (param1ProgressMonitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "6" }));  if (param1CancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "7" }));  if (param1DialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "8" }));        ((StashClient)AbstractBitbucketAction.resolveCredentials(true, this.action.processor.repository, param1Repository2, param1RepositoryId2, param1DialogParent).getFirst()).createPullRequest(this.repositoryId, this.request.getRevision(), this.action.context, (String)this.result.getFirst(), (String)this.result.getSecond(), this.items);
	}


	@Override
	public void run(@NotNull GitRepoSnapshot param1Repository2, @NotNull RepositoryIdentity paramRepositoryIdentity, @NotNull ClientEnvironment param1RepositoryEnvironment, @NotNull OutputLineSink param1OutputSink2, @NotNull PathChangeListener param1ChangeListener9, @NotNull ObjectConsumer param1RepositoryConsumer, @NotNull ProgressMonitor param1ProgressMonitor, @NotNull CancelToken param1CancelToken, @NotNull DialogParent param1DialogParent) throws NorteRexException { if (param1Repository2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramRepositoryIdentity == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (param1RepositoryEnvironment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (param1OutputSink2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));  if (param1ChangeListener9 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));  if (param1RepositoryConsumer == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));  if (param1ProgressMonitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "6" }));  if (param1CancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "7" }));  if (param1DialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "8" }));
		// The identity must be a RepositoryId2; any other RepositoryIdentity fails here with
		// ClassCastException before execute runs.
		execute(param1Repository2, (RepositoryId2)paramRepositoryIdentity, param1RepositoryEnvironment, param1OutputSink2, param1ChangeListener9, param1RepositoryConsumer, param1ProgressMonitor, param1CancelToken, param1DialogParent);
	}
}
