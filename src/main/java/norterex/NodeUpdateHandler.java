/*
 * Binds a pull request item to a link resolver and writes that item's commit summary as its
 * header.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NodeUpdateHandler extends AbstractBinding {

  private final GitHubPullRequestItem item;

  public NodeUpdateHandler(GitHubPullRequestItem item, LinkResolver linkResolver) {
    super(item, linkResolver, GitHubPullRequests.gitHubPullRequest);
    this.item = item;
  }

  @Override
  public void writeHeader(@NotNull TextAttributes textAttributes, @NotNull DateFormatSource dateFormatSource) {
    // The date format source is not consulted, so only the stored item and the text attributes
    // shape the header.
    CommitSummaryDescribable.writeSummary(item, textAttributes);
  }
}
