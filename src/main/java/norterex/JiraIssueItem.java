/*
 * Menu item that inserts text for issues returned by a bugtracker query. create returns a pair of
 * item and error text: both are null without a bugtracker context, only the error is set when the
 * registry yields no server info, and only the item is set otherwise. Applying the item starts the
 * query's load, whose results JiraResultConsumer formats; performAction stops the load.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JiraIssueItem extends InsertTextItem {
  private final IssueQueryController jiraQuery;
  final String headerText;

  @NotNull
  public static BlockSplit create(@Nullable AppRegistry source, @NotNull MessageEditor validator, @Nullable BugtrackerContext options, @Nullable String headerText, @NotNull DialogParent progress) {
    if (options == null) {
      return new BlockSplit(null, null);
    } else {
      BlockSplit message = GitCommitAction.findBugtraqInfo(source);
      BugtraqUrl jiraServer = (BugtraqUrl) message.getFirst();
      String error = (String) message.getSecond();
      if (jiraServer == null) {
        return new BlockSplit(null, error);
      } else {
        IssueQueryController query = IssueQueryController.create(jiraServer.getBaseUrl(), jiraServer.getProjectKeys(), options, progress);
        return new BlockSplit(new JiraIssueItem(query, validator, headerText), null);
      }
    }
  }

  private JiraIssueItem(@NotNull IssueQueryController jiraQuery, @NotNull MessageEditor validator, @Nullable String headerText) {
    super(DialogStrings.appendEllipsis("JIRA"), validator);
    this.jiraQuery = jiraQuery;
    this.headerText = headerText;
  }

  @Override
  protected void apply(@NotNull final ObjectConsumer consumer) {
    this.jiraQuery.load(new JiraResultConsumer(this, consumer));
  }

  @Override
  protected void performAction() {
    this.jiraQuery.stopLoading();
  }
}
