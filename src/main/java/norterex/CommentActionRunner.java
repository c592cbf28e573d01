/*
 * Runs a comment operation per pull-request record of one repository. The file set maps the
 * repository identity to its records, and the factory builds one runner per record from the
 * provider's current page and dialog parent.
 */
package norterex;

import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CommentActionRunner implements MergeRunner2
{
  final FileSet resolver;
  final MergeRunnerFactory actionFactory;
  final HostingCommentProvider context;

  CommentActionRunner(HostingCommentProvider c, FileSet res, MergeRunnerFactory factory)
  {
    this.context = c;
    this.resolver = res;
    this.actionFactory = factory;
  }

  @Override
  public void run(@NotNull GitRepoSnapshot repo, @NotNull RepositoryIdentity reference, @NotNull ClientEnvironment environment, @NotNull OutputLineSink out, @NotNull PathChangeListener listener, @NotNull ObjectConsumer consumer, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel, @NotNull DialogParent parent) throws IOException, NorteRexException
  {
    Set<PullRequestRecord> set = this.resolver.get(reference);

    for (PullRequestRecord ref : set)
    {
      MergeRunner2 runner = this.actionFactory.createForRepository(ref, repo, reference, this.context.currentPage, this.context.taskRunner.getDialogParent());
      // Runners run one after another with ProgressMonitor.NO_OP and CancelToken.NEVER, so the
      // caller's monitor and cancel token are not passed on. An exception from one runner stops
      // the records after it.
      runner.run(repo, reference, environment, out, listener, consumer, ProgressMonitor.NO_OP, CancelToken.NEVER, parent);
    }
  }
}
