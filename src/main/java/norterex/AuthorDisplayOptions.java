/*
 * Builds the columns of a commit log table (SHA, SVN revision, graph, author and date) and holds
 * which person the rows show: the author, the committer or neither. That choice is saved under
 * "log.git.authorDisplay" and read back by createColumns. It is changed through the
 * BranchSelectAction menu entries that addVisibleColumns adds, which lead to setAuthorDisplay. The
 * author and date cells get this object, and pickAuthorDate and appendAuthorAndCommitter give them
 * the person and text to render. The static flags are read from their properties once, when the
 * class loads.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthorDisplayOptions extends ColumnSet {

  /**
   * Read once at class load. When true, pickAuthorDate keeps the author's name and email but takes
   * the time and time-zone offset from the committer.
   */
  private static boolean displayCommitDateForAuthor =
      new DisplayCommitDateForAuthorOption().getValue();
  private static boolean showAuthorEmail =
      new ForceShowAuthorProp().getValue();
  static boolean showCommitDate =
      new RemoveParenthesisProp().getValue();
  static int authorWidth =
      new AuthorMaxLengthProp().getValue();
  static int dateWidth =
      new AuthorTruncateLengthProp().getValue();

  private final Settings settings3;
  private final NumericColumnRenderer svnRevisionOption;
  private final ObjectIdCell shaColumn;
  private final AbbreviatingLabelPainter authorColumn;
  private final DateCell dateColumn;
  /**
   * Starts as author, is replaced by the saved value in createColumns, and is changed afterwards
   * only through setAuthorDisplay.
   */
  private LogSortMode authorDisplay = LogSortMode.author;
  /**
   * The branch the rows are built for; set before each rebuild.
   */
  @Nullable
  private BranchName branch;

  /**
   * Returns true when author and committer names differ, with a missing person treated as a null
   * name. It assumes the node is a LabelledItem.
   */
  public static boolean hasDifferentDates(@NotNull AbstractCommitNode commit) {
    PersonInfo authorDate = ((LabelledItem) commit).getAuthor();
    PersonInfo committerDate = ((LabelledItem) commit).getCommitter();

    // A missing person counts as a null name, so a commit with neither author nor committer
    // compares null with null and returns false.
    return !Objects.equals(authorDate != null ? authorDate.getName() : null,
        committerDate != null ? committerDate.getName() : null);
  }

  /**
   * The settings are kept so the person choice can be read and written. The author and date cells
   * get a back-reference to this object plus the date format source; the date cell takes the
   * source twice.
   */
  public AuthorDisplayOptions(@NotNull final DateFormatSource source,
                              @NotNull String settingsGroup, @NotNull Settings settings) {
    super(settingsGroup, settings);

    settings3 = settings;
    shaColumn = new ObjectIdCell();
    svnRevisionOption = new NumericColumnRenderer();
    authorColumn = new AuthorCellText(this, source);
    dateColumn = new AuthorDateCell(this, source, source);
  }

  @Override
  public void addVisibleColumns(MenuBuilder menu) {
    super.addVisibleColumns(menu);

    menu.refreshDirty();

    menu.addNonDefault(new BranchSelectAction(
        "Show Author",
        LogSortMode.author,
        this));
    menu.addNonDefault(new BranchSelectAction(
        "Show Committer",
        LogSortMode.committer,
        this));
    menu.addNonDefault(new BranchSelectAction(
        "Show Neither",
        LogSortMode.none,
        this));

    // The three person choices are always offered. The style choices and the show-only-changed
    // action are offered only while a person is displayed.
    if (
        authorDisplay != LogSortMode.none) {
      menu.refreshDirty();

      // Committer mode gives "Committer"; author mode gives "Author". For example, this builds
      // "Show Full Committer With Email".
      String header = authorDisplay == LogSortMode.committer ? "Committer" : "Author";

      menu.addNonDefault(new OptionSelectAction(
          "Show Compact " + header,
          AuthorStyle.compact,
          this));
      menu.addNonDefault(new OptionSelectAction(
          "Show Full " + header,
          AuthorStyle.full,
          this));
      menu.addNonDefault(new OptionSelectAction(
          "Show Full " + header + " With Email",
          AuthorStyle.withEmail,
          this));

      menu.refreshDirty();

      menu.addNonDefault(new ShowOnlyChangedAction(
          this));
    }
  }

  @Override
  public void loadSettings() {
    super.loadSettings();

    // The author column is enabled only while a person is displayed. This uses the value that
    // createColumns restored from settings.
    authorColumn.setEnabled(
        authorDisplay != LogSortMode.none);
  }

  public void setSvnRevisionShown(boolean shown) {
    svnRevisionOption.setVisible(shown);
  }

  /**
   * Returns the columns in the order SHA, SVN revision, graph, author, date. Only SHA, SVN
   * revision and date are registered through addColumn with a settings key; the author column's
   * state follows authorDisplay instead.
   */
  public List createColumns(CachedGraphPainter graphPainter) {
    List defaultColumns = new ArrayList();

    defaultColumns.add(shaColumn);
    defaultColumns.add(svnRevisionOption);
    defaultColumns.add(graphPainter);
    defaultColumns.add(authorColumn);
    defaultColumns.add(dateColumn);

    // The SVN column starts hidden and appears only after setSvnRevisionShown(true).
    svnRevisionOption.setVisible(false);

    addColumn("Show SHA", shaColumn, "sha", false);
    addColumn("Show SVN revision", svnRevisionOption, "svnRevision", true);
    addColumn("Show Date", dateColumn, "date", true);

    // Restores the saved person choice. The current value serves as the default both for the
    // settings lookup and as parse's second argument.
    authorDisplay = LogSortMode.parse(
        settings3.getString("log.git.authorDisplay", authorDisplay.value),
        authorDisplay);

    return defaultColumns;
  }

  @NotNull
  LogSortMode getAuthorDisplay() {
    return authorDisplay;
  }

  void setBranch(@Nullable BranchName branch) {
    this.branch = branch;
  }

  /**
   * Saves the choice, switches the author column on or off to match, then calls
   * ColumnSet.invalidate().
   */
  void setAuthorDisplay(@NotNull LogSortMode authorDisplay) {
    this.authorDisplay = authorDisplay;

    settings3.setString("log.git.authorDisplay", authorDisplay.value);
    authorColumn.setEnabled(authorDisplay != LogSortMode.none);

    invalidate();
  }

  @Nullable
  final PersonInfo pickAuthorDate(AbstractCommitNode node) {
    PersonInfo author = null;

    if (authorDisplay == LogSortMode.author
        || authorDisplay == LogSortMode.none) {
      author = ((LabelledItem) node).getAuthor();

      if (displayCommitDateForAuthor) {
        if (author != null) {
          PersonInfo committer = ((LabelledItem) node).getCommitter();
          if (committer!= null) {
            author = new PersonInfo(
                author.getName(), author.getEmail(),
                committer.getWhen(), committer.getTimeZoneOffset());
          }
        }
      }
    } else if (authorDisplay == LogSortMode.committer) {
      author = ((LabelledItem) node).getCommitter();
    } else {
      throw new RegistrationException();
    }
    return author;
  }

  /**
   * Writes an "Author: " part, then a "Committer: " part on a new line only when the names differ.
   * If the author is missing but the committer differs, only the committer part is written.
   */
  void appendAuthorAndCommitter(AbstractCommitNode node, TextAttributes attributes,
      DateFormatBase dateFormat) {
    PersonInfo author = ((LabelledItem) node).getAuthor();

    if (author != null) {
      attributes.setLinkData("Author: ");
      appendPerson(attributes, author, dateFormat);
    }

    PersonInfo committer = ((LabelledItem) node).getCommitter();

    if (committer != null && hasDifferentDates(node)) {
      attributes.ensureTrailingNewlines(1);
      attributes.setLinkData("Committer: ");
      appendPerson(attributes, committer, dateFormat);
    }
  }

  /**
   * Shows the name, or the email when there is no name, or "<unknown>" when both are null. It then
   * appends " at " and the formatted time; the time itself is not checked for null.
   */
  private void appendPerson(
      TextAttributes attributes,
      PersonInfo person,
      DateFormatBase dateFormat) {

    final String name = person.getName();
    final String email = person.getEmail();

    if (name != null) {
      attributes.setText(name);
    } else if (email != null) {
      attributes.setText(email);
    } else {
      attributes.setLinkData("<unknown>");
    }

    Date date = person.getWhen();
    attributes.setLinkData(" at ");

    attributes.setLinkData(dateFormat.format(date));
  }

  static boolean isShowAuthorEmail() {
    return showAuthorEmail;
  }
}
