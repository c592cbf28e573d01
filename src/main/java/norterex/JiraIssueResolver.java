/*
 * Resolves one JIRA issue of a bug-tracker project. It logs the request, sets status text and
 * checks the stored fingerprint for the project's base URL, and only then builds an IssueUpdater
 * from the context's connection settings and a new connection. The resolution is FIXED only when
 * the resolver value's id is "5"; otherwise null is passed.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JiraIssueResolver {
  private static final Logger2 log = LoggerFactory.getLogger("smartserver.process.bug.jira");
  private final BugtraqUrl project;
  private final String issueKey;
  private final List links;
  /**
   * Its id chooses the resolution, and the value is also passed to the updater.
   */
  private final FieldValue resolver;

  public JiraIssueResolver(BugtraqUrl project, String issueKey, @Nullable List links, FieldValue resolver) {
    this.project = project;
    this.issueKey = issueKey;
    this.links = links;
    this.resolver = resolver;
  }

  @NotNull
  public String getIssueKey() {
    String key = this.issueKey;
    if (key == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return key;
    }
  }

  /**
   * Returns false only when the fingerprint check fails. Update errors are logged and shown but
   * still return true. status is used without a null check, so it must not be null.
   */
  public boolean resolve(@NotNull BugtrackerContext context, TextSink status, @NotNull DialogParent parent) {
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      log.info("Resolving " + this.project + ", " + this.issueKey + " in " + this.links);
      status.setText(DialogStrings.appendEllipsis("Resolving issue " + this.issueKey));
      JiraLog jiraLog = new JiraLog(this.project.getBaseUrl(), context.getFingerprintStore(), parent);
      if (!jiraLog.hasValidFingerprint()) {
        return false;
      } else {
        IssueUpdater updater = new IssueUpdater(jiraLog, context.getConnectionSettings(), context.createConnection(parent));

        try {
          boolean fixed = "5".equals(this.resolver.getId());
          updater.resolveIssue(this.issueKey, fixed ? JiraResolution.FIXED : null, this.links, this.resolver);
        } catch (IOException | JsonCancelledException ex) {
          log.error(ex.getMessage(), ex);
          Dialogs.showMessageAsync("JIRA", ex.getMessage(), null, false, parent);
        }

        return true;
      }
    }
  }
}
