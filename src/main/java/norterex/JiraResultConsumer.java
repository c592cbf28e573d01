/*
 * Turns a loaded issue list into insertable text, using the owning item's header as a template,
 * and hands that text to the consumer.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class JiraResultConsumer implements IssueListListener {
  final ObjectConsumer consumer;
  final JiraIssueItem owner;

  JiraResultConsumer(JiraIssueItem oj, ObjectConsumer rg) {
    this.owner = oj;
    this.consumer = rg;
  }

  @Override
  public void handle(@NotNull List issues) {
    String header;
    // With no header, the text is the formatted issue list alone. A header without "%BUG" becomes
    // one line placed above that list.
    if (this.owner.headerText == null) {
      header = IssueQueryController.formatIssues(issues);
    } else {
      Iterator iterator;
      JiraIssue issue;
      if (!this.owner.headerText.contains("%BUG")) {
        header = this.owner.headerText + "\n" + IssueQueryController.formatIssues(issues);
      } else {
        // one line per issue with the placeholders filled in
        StringBuilder builder = new StringBuilder();
        iterator = issues.iterator();

        while (iterator.hasNext()) {
          issue = (JiraIssue) iterator.next();
          // Issues are joined by newlines with no trailing newline, so an empty issue list yields
          // an empty string.
          if (builder.length() > 0) {
            builder.append("\n");
          }

          // Example: the header "Fixes %BUGID%" with issues A-1 and B-2 gives "Fixes A-1\nFixes
          // B-2". A missing description becomes empty text.
          builder.append(this.owner.headerText.replace("%BUGID%", issue.getKey())
                  .replace("%BUGSUMMARY%", issue.getSummary())
                  .replace("%BUGDESCRIPTION%", TextUtils.nullToEmpty(issue.getDescription())));
        }

        header = builder.toString();
      }
    }

    this.consumer.consume(header);
  }
}
