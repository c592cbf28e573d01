/*
 * Commit message editor that treats lines matched by a comment filter specially. setMessage
 * selects the first non-matching line, getBody reports a body made only of matched or blank lines
 * as absent, and getSubject is suppressed in amend-only mode. The filter is built from the
 * repository snapshot in attachCaretListener, so no filtering happens before that call.
 * collectItems builds the insert menu: select-from-log, an optional issue item, then the extra
 * static entries.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class FilteredLogNode extends MessageEditor {
  private ObjectMatcher messageMatcher;
  final boolean amendOnly;
  final GitRepoSnapshot options;
  final PageSource commitOptions;
  final String headerText;
  final AppRegistry templateSource;
  final String templateName;
  final DialogParent dialogParent;
  final ChooserContext repository;
  final List extraEntries;

  FilteredLogNode(ChangeStatus2 pathResolver, DialogParent progress, boolean amendOnly, GitRepoSnapshot options, PageSource commitOptions, String headerText, AppRegistry templateSource, String templateName, DialogParent settings, ChooserContext repository, List extraEntries) {
    super(pathResolver, progress);
    this.amendOnly = amendOnly;
    this.options = options;
    this.commitOptions = commitOptions;
    this.headerText = headerText;
    this.templateSource = templateSource;
    this.templateName = templateName;
    this.dialogParent = settings;
    this.repository = repository;
    this.extraEntries = extraEntries;
  }

  @Override
  public void setMessage(@Nullable String commitMessage) {
    super.setMessage(commitMessage);
    if (commitMessage != null && this.messageMatcher != null) {
      List lines = TextUtils.splitLines(commitMessage, false);
      int countBeforeNext = 0;

      // count the leading lines accepted by the matcher
      String line;
      for (Iterator iterator = lines.iterator(); iterator.hasNext(); ++countBeforeNext) {
        line = (String) iterator.next();
        if (!this.messageMatcher.matches(line)) {
          this.selectLine(countBeforeNext);
          break;
        }
      }
    }
  }

  @Nullable
  @Override
  public String getSubject() {
    return this.amendOnly ? null : super.getSubject();
  }

  @Nullable
  @Override
  public String getBody() {
    String body = super.getBody();
    if (this.messageMatcher != null && body != null) {
      Iterator iterator = TextUtils.splitLines(body, false).iterator();

      // a body made only of matched or blank lines counts as empty
      String line;
      // Example with prefix "#": the body "# x\n\n" yields null, while "# x\nfix" is returned
      // whole, comment line included.
      do {
        if (!iterator.hasNext()) {
          return null;
        }

        line = (String) iterator.next();
      } while (this.messageMatcher.matches(line) || TextUtils.isNullOrBlank(line));

      return body;
    } else {
      return body;
    }
  }

  @Override
  protected void attachCaretListener(CommitMessageField size) {
    super.attachCaretListener(size);
    this.messageMatcher = CommitSupport.createMessageFilter(this.options);
    // The highlighter receives a supplier rather than the matcher itself, so it always reads the
    // field's current value.
    size.initHighlighter(this.commitOptions.getSettings(), (ObjectFactory) () -> this.messageMatcher);
    if (this.headerText != null) {
      size.setLabelText(this.headerText);
    }
  }

  @Override
  public boolean isCommitAllowed() {
    // Commits are allowed only when a repository snapshot exists. This also gates the
    // select-from-log item, which needs that snapshot.
    return this.options != null;
  }

  @Override
  protected List collectItems(TextOption cancelToken, final List progressMonitor, @Nullable final Settings editor) {
    BugtrackerContext options = this.commitOptions.getCurrentHead();
    // Without a bugtracker context, neither an issue item nor a header text is produced.
    BlockSplit itemAndMessage = options != null ? JiraIssueItem.create(this.templateSource, (MessageEditor) cancelToken, options, this.templateName, this.dialogParent) : new BlockSplit(null, null);
    JiraIssueItem jiraItem = (JiraIssueItem) itemAndMessage.getFirst();
    List items = new ArrayList<>();
    if (this.isCommitAllowed()) {
      // The label shortens to "Log" when an issue item appears beside it.
      items.add(new SelectFromLogItem(this, DialogStrings.appendEllipsis(jiraItem != null ? "Log" : "Select from Log"), (MessageEditor) cancelToken, editor));
    }

    if (jiraItem != null) {
      items.add(jiraItem);
    }

    String header = (String) itemAndMessage.getSecond();
    if (header != null) {
      // The second element of the pair is the lookup's error text; it goes into the caller's list,
      // not into the items.
      progressMonitor.add(header);
    }

    // a null entry separates the extra entries from the items above
    boolean addSeparator = items.size() > 0;
    for (Iterator iterator = this.extraEntries.iterator(); iterator.hasNext(); addSeparator = false) {
      BlockSplit pair = (BlockSplit) iterator.next();
      String message = (String) pair.getFirst();
      String name = (String) pair.getSecond();
      if (addSeparator) {
        items.add(null);
      }

      // The pair's first element becomes the item's label and its second element becomes the text
      // it inserts.
      items.add(new StaticTextItem(this, message, (MessageEditor) cancelToken, name));
    }

    return items;
  }
}
