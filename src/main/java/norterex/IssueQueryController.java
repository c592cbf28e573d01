/*
 * Connects an issue loader thread to the issue selection page. Creating it starts the loader with
 * a quiet initial load, so issues may be ready before any page opens. The loader reports back
 * through invalidate at the start of a load, setIssues after each page and setForceRefresh at the
 * end, and each call updates the stored state on the UI thread and pushes it to the current page,
 * if any. load opens a page with whatever is cached and posts a request using the interactive log.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class IssueQueryController implements Disposable {
  private final IssueLoader loader;
  private final JiraLog jiraLog;
  private final BugtrackerContext serviceProvider;
  private final DialogParent dialogParent;
  private List issues;
  private boolean invalidated;
  private boolean forceRefresh;
  JiraIssueSelectionPage page;

  public static IssueQueryController create(@NotNull String baseUrl, @NotNull List projectKeys, @NotNull BugtrackerContext serviceProvider, @NotNull DialogParent dialogParent) {
    return new IssueQueryController(baseUrl, projectKeys, serviceProvider, dialogParent);
  }

  /**
   * Joins issues as one KEY: summary line each, with no trailing newline, e.g. two issues give
   * A-1: Foo, a newline, then A-2: Bar; an empty list gives an empty string.
   */
  public static String formatIssues(List issues) {
    StringBuilder builder = new StringBuilder();
    Iterator iterator = issues.iterator();
    while (iterator.hasNext()) {
      JiraIssue issue = (JiraIssue) iterator.next();
      builder.append(issue.getKey());
      builder.append(": ");
      builder.append(issue.getSummary());
      if (iterator.hasNext()) {
        builder.append("\n");
      }
    }

    return builder.toString();
  }

  private IssueQueryController(@NotNull String baseUrl, @NotNull List projectKeys, @NotNull BugtrackerContext serviceProvider, @NotNull DialogParent dialogParent) {
    this.serviceProvider = serviceProvider;
    this.dialogParent = dialogParent;
    this.loader = new IssueLoader(this, projectKeys, serviceProvider.getConnectionSettings(), serviceProvider.createConnection(dialogParent));
    // The loader starts before jiraLog is assigned; it only waits until the setQuery below posts a
    // request.
    this.loader.start();
    BugtrackerSettings settings = serviceProvider.getFingerprintStore();
    this.jiraLog = new JiraLog(baseUrl, settings, dialogParent);
    // This log has no dialog parent, so the first background load runs without the interactive log
    // that later page loads use.
    JiraLog quietLog = new JiraLog(baseUrl, settings, null);
    // Forced, so this first request always loads.
    this.loader.setQuery(quietLog, JiraIssueSelectionPage.getJqlQueries(settings), true, false);
  }

  @Override
  public boolean isDisposed() {
    // False while no page is attached, including after the task clears the page; the UI calls
    // below receive this object as their second argument.
    return this.page != null && this.page.isDisposed();
  }

  public void invalidate() {
    UiThread.syncExecUnless(() -> {
      this.invalidated = true;
      // Keeps the cached issues but marks them stale until setForceRefresh reports the load
      // finished.
      this.refreshResults();
    }, this);
  }

  public void setIssues(@NotNull List issues) {
    UiThread.syncEvaluate(() -> {
      // Copies the list because the collector keeps adding to its own list on the loader thread.
      this.issues = new ArrayList(issues);
      this.refreshResults();
      return true;
    }, null);
  }

  public void setForceRefresh(boolean forceRefresh) {
    UiThread.syncExecUnless(() -> {
      // The load has ended, so results are no longer stale; forceRefresh records whether more
      // issues could be loaded.
      this.invalidated = false;
      this.forceRefresh = forceRefresh;
      this.refreshResults();
    }, this);
  }

  public void load(IssueListListener listener) {
    // A page opened before any load finished starts with an empty list.
    JiraIssueSelectionPage page = new JiraIssueSelectionPage(this.issues != null ? this.issues : Collections.emptyList(), this.forceRefresh, this.invalidated, this.loader, this.jiraLog, this.serviceProvider.getFingerprintStore(), this.serviceProvider.getStatusSink(), this.dialogParent);
    this.page = page;

    // Forces a load only when no issues have arrived yet; otherwise a request equal to the last
    // one is dropped by the loader.
    boolean requestsFilledIn = this.issues == null;
    this.loader.setQuery(this.jiraLog, JiraIssueSelectionPage.getJqlQueries(this.serviceProvider.getFingerprintStore()), requestsFilledIn, false);
    page.show(new IssueLoadTask(this, listener, page));
  }

  public void stopLoading() {
    this.loader.cancel();
  }

  /**
   * Without a page the state is only stored and shown when the next page opens.
   */
  private void refreshResults() {
    if (this.page != null) {
      this.page.update(this.issues != null ? this.issues : Collections.emptyList(), this.invalidated, this.forceRefresh);
    }
  }
}
