/*
 * Reset callback that writes a pull request node's header line. A closed request switches to the
 * info colour and drops bold and italic. The text "source ⇒ target: " is then followed by the
 * truncated subject of the entry file's content.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PullRequestNodeHeader implements ResetCallback {
  final PullRequestNode node;

  PullRequestNodeHeader(PullRequestNode node) {
    this.node = node;
  }

  @Override
  public void execute(@NotNull TextAttributes attributes) {
    if (this.node.pullRequest.isClosed()) {
      attributes.setForeground(Themes.info);
      attributes.setBold(false);
      attributes.setItalic(false);
    }

    attributes.setLinkData(this.node.pullRequest.getSourceBranch().getTitle() + " \u21d2 " + this.node.pullRequest.getTargetBranch().getTitle() + ": ");
    attributes.setLinkData(CommentUtils.truncateSubject(this.node.pullRequest.getEntry().getFile().getContent()));
  }
}
