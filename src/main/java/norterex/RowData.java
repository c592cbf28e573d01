package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the gutter painter needs to draw one row: the blamed file line, its commit, the revision
 * the view shows, and the row's visible/selected/added flags.
 */
public class RowData {

  /** Blamed line, or null for a row without one. */ @Nullable private final FileLine fileLine;
  /** Commit the line comes from. */ @Nullable private final CommitInfo5 commit;
  /** Revision the view shows. */ private final Commit revision;
  /** Whether the row is visible. */ private final boolean visible;
  /** Whether the row is selected. */ private final boolean selected;
  /** Whether the row was added. */ private final boolean added;

  public RowData(@Nullable FileLine fileLine, @Nullable CommitInfo5 commit, Commit revision, boolean visible, boolean selected, boolean added) {
    this.fileLine = fileLine;
    this.commit = commit;
    this.revision = revision;
    this.visible = visible;
    this.selected = selected;
    this.added = added;
  }

  @Nullable
  public FileLine getFileLine() {
    return fileLine;
  }

  @Nullable
  public CommitInfo5 getCommit() {
    return commit;
  }

  public Commit getRevision() {
    return revision;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean isAdded() {
    return added;
  }
}
