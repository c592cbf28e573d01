/*
 * Pairs one ChangeSource with its own receiver and branch handler, built from the owning
 * RevisionEditor's settings. Suspension is a counter, so suspend and resume calls must balance,
 * and a disabled entry counts as suspended whatever the counter says.
 */
package norterex;

class EditorEntry {
  private ChangeReceiver editor;
  private BranchEditor handler;
  private ChangeSource entry;
  private int pendingCount;
  private boolean enabled;
  final RevisionEditor owner;

  public EditorEntry(RevisionEditor jd, ChangeSource entry) {
    this.owner = jd;
    this.editor = new RevisionEditor2(jd.nodeFactory, jd.repository, jd.pathSelector, jd.keepProps, jd.verifyPaths, jd.fetchContent, jd.trackRenames);
    // The listener is read once here, so one set on the owner later never reaches this editor.
    this.editor.setCallback(jd.listener);

    HistoryFilter historyFilter;
    // dirMode picks both the history filter and, below, the revision tracker.
    if (jd.dirMode) {
      historyFilter = HistoryFilter.preferTarget;
    } else {
      historyFilter = HistoryFilter.keepBoth;
    }

    RevisionTrackingEditor tracker;
    if (jd.dirMode) {
      tracker = new SessionRevisionSource(editor, jd.nodeFactory, jd.repository, jd.rootPath);
    } else {
      tracker = new MergeInfoEditor(editor, jd.nodeFactory, jd.repository, jd.rootPath);
    }

    this.handler = new GitBranchFetcher(editor, jd.nodeFactory, jd.repository, historyFilter, tracker, jd.strictMode, jd.logOptions);
    this.handler.setFilter(entry);
    this.pendingCount = 0;

    this.entry = entry;
    this.enabled = true;
  }

  /**
   * The revision is the source's time value; RevisionEditor matches log changes to entries by
   * comparing this number.
   */
  public long getRevision() {
    return entry.getTimeMillis();
  }

  public ChangeSource getEntry() {
    return entry;
  }

  public ChangeReceiver getEditor() {
    return editor;
  }

  public BranchEditor getHandler() {
    return handler;
  }

  public boolean isSuspended() {
    return pendingCount > 0 || !enabled;
  }

  public void suspend() {
    pendingCount++;
  }

  public void resume() {
    pendingCount--;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
