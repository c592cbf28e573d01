package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores data from a single entry in the repository history.
 */
public class LogEntry {
  @NotNull
  private final UnixPath revision;
  @NotNull
  private final BranchRef commit;
  @NotNull
  private final List parents;
  @Nullable
  private final List altParents;
  @Nullable
  private final List extras;


  /**
   * Creates a simple log entry from given commit information.
   */
  public static LogEntry create(@NotNull UnixPath revision, @NotNull BranchRef commit) {
    // Parents are listed in order, first parent before second, and a missing parent is skipped, so
    // a root commit gets an empty list and a single-parent commit gets one entry.
    TextSource2 p1 = commit.getParent1();
    TextSource2 p2 = commit.getParent2();
    List<LogParent> parents = new ArrayList<LogParent>();
    if (p1 != null) parents.add(new LogParent(p1, commit.getParent1Index()));
    if (p2 != null) parents.add(new LogParent(p2, commit.getParent2Index()));
    return createWithExtras(revision, commit, parents, null);
  }


  /**
   * Creates a log entry from given commit information, including parents and list of extra information pieces
   * stored in the log entry.
   */
  public static LogEntry createWithExtras(@NotNull UnixPath revision, @NotNull BranchRef commit, @NotNull List<LogParent> parents, @Nullable List extras) {
    // Entries built here never carry alternative parents; that field is only set through the
    // package-private constructor.
    return new LogEntry(revision, parents, null, commit, extras);
  }


  /**
   * The lists are stored as given, not copied, so later changes by the caller show through the
   * getters.
   */
  LogEntry(@NotNull UnixPath revision, @NotNull List<LogParent> parents, @Nullable List altParents, @NotNull BranchRef commit, @Nullable List extras) {
    this.revision = revision;
    this.altParents = altParents;
    this.parents = parents;
    this.commit = commit;
    this.extras = extras;
  }


  /**
   * Returns auxiliary information about the revision.
   */
  @Override
  public String toString() {
    return commit.toString();
  }


  /**
   * Returns the revision the commit points to.
   */
  @NotNull
  public TextSource2 getRevision() {
    return commit.getRevision();
  }


  /**
   * Returns the commit date.
   */
  @NotNull
  public Date getDate() {
    return commit.getDate();
  }


  /**
   * Returns the commit message.
   * Often it consists of a brief description in the first line, optionally followed by additional lines.
   * But, in general, this format is only a convention.
   */
  @NotNull
  public String getMessage() {
    return commit.getMessage();
  }


  /**
   * Returns the path of the file this log entry applies to.
   * For commit entries this is UnixPath::ROOT.
   */
  public UnixPath getFile() {
    // The returned value is the path given at construction, not a revision; entries built from the
    // whole-repository log use UnixPath.ROOT here.
    return revision;
  }


  /**
   * Get parents of the revision pointed by this log entry.
   */
  public List<LogParent> getParents() {
    // The view is read-only, but it still reflects changes made to the list the entry was built
    // with.
    return Collections.unmodifiableList(parents);
  }


  /**
   * Returns the local revision number of this commit.
   */
  public int getRevisionNumber() {
    return commit.getRevisionNumber();
  }


  /**
   * Returns the branch of the revision.
   */
  public RefName getBranch() {
    return commit.getBranch();
  }


  /**
   * Returns the first parent of this commit or null, if no parents are available.
   */
  public TextSource2 getParent1() {
    // This asks the commit directly rather than the parents list, so it answers the same even when
    // the entry was built with a different list.
    return commit.getParent1();
  }


  /**
   * Returns the second parent of this commit or null, if it has none.
   */
  public TextSource2 getParent2() {
    return commit.getParent2();
  }


  /**
   * Returns the author line, consisting of the author's name and email in format `Name <email>`.
   */
  public String getAuthorLine() {
    return commit.getAuthorLine();
  }


  /**
   * Returns the author's name.
   */
  public String getAuthor() {
    // A missing author line gives an empty name rather than null.
    String s = commit.getAuthorLine();
    if (s == null) return "";

    int p0 = s.lastIndexOf('<');
    if (p0 < 0) return s;

    return s.substring(0, p0).trim();
  }


  /**
   * Returns the author's email.
   */
  public String getEmail() {
    String s = commit.getAuthorLine();
    if (s == null) return "";

    // An email needs both brackets with '<' before '>'; for "A <b@c>" the result is "b@c", while
    // "A >x<" or a line without '>' gives an empty string.
    int p0 = s.lastIndexOf('>');
    if (p0 < 0) return "";

    int p1 = s.lastIndexOf('<');
    if (p1 < 0 || p1 > p0) return "";

    return s.substring(p1 + 1, p0);
  }


  /**
   * Returns a string that can be used for identifying revisions in the user interface.
   */
  public String getId() {
    return commit.getId();
  }


  /**
   * Returns a unique key which can be used for uniquely identifying a revision.
   * This string is suitable for storage in databases.
   *
   * The key combines the id, the revision and the author line, separated by NUL characters.
   */
  public String getUniqueKey() {
    // NUL separators keep the three parts apart as long as none of them contains a NUL; a null
    // author line becomes the text "null".
    return commit.getId() + '\0' + commit.getRevision().getValue() + '\0' + commit.getAuthorLine();
  }


  /**
   * Returns the file changes of this log entry.
   */
  @NotNull
  public FileChanges getFileChanges() {
    return commit.getFileChanges();
  }


  @NotNull
  public BranchRef getCommit() {
    return commit;
  }


  /**
   * Returns the list of extra information pieces attached with this log entry.
   * This may be null if no such information is available.
   */
  @Nullable
  public List getExtras() {
    // Null stays null here, so callers must check before iterating.
    return extras != null ? Collections.unmodifiableList(extras) : null;
  }
}
