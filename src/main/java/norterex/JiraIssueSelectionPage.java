/*
 * Dialog for picking issues from a filterable table, with an expandable editor for the JQL queries
 * that fill it. The queries live in the settings under "jira.jqlQueries". They are read when the
 * content is built and saved when the load-all link is used, which hands them to the loader. The
 * loader's side calls update with new rows and a busy flag, which drives the wait cursor and the
 * link's state. Confirming records the selected rows, which getSelectedIssues then returns.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class JiraIssueSelectionPage extends ValidatedDialog {

    final IssueLoader loader;
    final JiraLog query;
    final BugtrackerSettings settings;
    private final ColumnSettings columnSettings;
    private final WaitCursorManager waitCursor;
    private final WaitCursorHandle cursorHandle;
    private SuggestionField suggestionField;
    /**
     * Current rows; given to the suggestion field as its suggestions, both at build time and on
     * each update.
     */
    private List queries;
    boolean busy;
    private boolean loadAllVisible;
    private AcceleratorTable issueTable;
    /**
     * Created in populate; updateVisibility and update need it set first.
     */
    private Control loadAllLink;
    /**
     * Stays null until the user confirms, and getSelectedIssues reads null as an empty list.
     */
    private List selectedIssues;
    TextAreaField queryField;

    /**
     * A stored value has old single-project placeholders rewritten, e.g. "project=${project}"
     * becomes "project in (${projects})". The rewrite is only returned and not saved. With nothing
     * stored, the defaults are saved and returned. An empty stored string counts as stored and is
     * returned unchanged.
     */
    public static String getJqlQueries(@NotNull final BugtrackerSettings settings) {
        final String jqlQueries = settings.getKeyValue("jira.jqlQueries");
        if (jqlQueries != null) {
            // rewrite stored queries that still use the single-project placeholders
            return jqlQueries.replace("project=${project}", "project in (${projects})").replace("unreleasedVersions(${project})", "unreleasedVersions()").replace("unreleasedVersions(${projects})", "unreleasedVersions()");
        }
        final String value = defaultJqlQueries();
        settings.setKeyValue("jira.jqlQueries", value);
        return value;
    }

    public static void setJqlQueries(@NotNull final String value, @NotNull final BugtrackerSettings settings) {
        settings.setKeyValue("jira.jqlQueries", value);
    }

    public JiraIssueSelectionPage(@NotNull final List queries, final boolean showLoadAll, final boolean busy, final IssueLoader loader, final JiraLog query, final BugtrackerSettings settings, final RangeLookup settingsManager, final DialogParent parent) {
        super(268437616, "Select commit message by JIRA issue", "The selected issue summary will be used as commit message.", parent);
        this.queries = queries;
        this.loadAllVisible = showLoadAll;
        this.busy = busy;
        this.loader = loader;
        this.query = query;
        this.settings = settings;
        this.columnSettings = settingsManager.getSettings("jira.select");
        affirmativeAction().setName("Select");
        setTitle("Select Issue");
        setSettings("jiraCommitMessageSource", 560, settingsManager);
        this.waitCursor = new WaitCursorManager();
        // The wait cursor is held from construction; update switches it on or off from the busy
        // flag.
        this.cursorHandle = waitCursor.begin(3);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull final Composite parent) {
        final Composite contentPane = WidgetFactory.createOutlinedComposite(parent);

        // controls
        final String filterLabel = "Filter";
        final SearchBox searchBox = SearchBox.create();
        final Control filterControl = searchBox.createControlWithDefaultWidth(filterLabel, true, contentPane);
        issueTable = new AcceleratorTable(true, contentPane);
        issueTable.setAutoPack(false);
        final String keyLabel = "Key";
        // Columns are bound to their providers here. Their order gives the column order, and the
        // number is each column's width.
        issueTable.addColumn(new IssueKeyLabelProvider(this, keyLabel), true, 75);
        final String summaryLabel = "Summary";
        issueTable.addColumn(new SummaryColumn(this, summaryLabel), true, 300);
        final String fixVersionLabel = "Fix Version";
        issueTable.addColumn(new ParentColumn(this, fixVersionLabel), true, 100);
        final String statusLabel = "Status";
        issueTable.addColumn(new DescriptionColumn(this, statusLabel), true, 100);
        issueTable.setPreferredSize(new Point(200, 100));
        // Sorting refers to columns by their labels, so these must match the titles passed to
        // addColumn above.
        issueTable.sortBy(new SortOrderSpec[]{ new SortOrderSpec(statusLabel, false), new SortOrderSpec(fixVersionLabel, false) });
        issueTable.bindColumnLayout(columnSettings);
        // The filter model links the search box to the table and starts with the rows given to the
        // constructor.
        suggestionField = new IssueFilterModel(this, searchBox, issueTable, null);
        suggestionField.setSuggestions(queries);
        // Runs once so the affirmative button starts disabled when no row is selected, then again
        // on each selection change.
        updateButtonState();
        issueTable.addSelectionListener(this::updateButtonState);
        issueTable.addActivationHandler(affirmativeAction());
        final ExpandableTreePanel expansionPanel = new ExpandableTreePanel("Query Configuration", contentPane, this);
        final Composite childPane = WidgetFactory.createOutlinedComposite(contentPane);
        queryField = new TextAreaField(null, false, childPane);
        queryField.setPreferredSize(new Point(400, 100));
        // The editor shows the stored or default queries, with old placeholders already rewritten.
        queryField.setValue(JiraIssueSelectionPage.getJqlQueries(this.settings));
        final Button loadButton = ActionWidgets.createButton(new ResetFilterAction(this, "Reset to default"), childPane);

        final GridLayoutHelper grid = GridLayoutHelper.createGrid(childPane);
        grid.addColumnGrow();
        grid.addColumnMargin();
        grid.addColumnScaled();
        final int rowIndex = grid.addRowFixed();
        grid.place(loadButton, rowIndex, 2);
        grid.addRowGrow();
        final String labelText = "Enter the JQL-Queries which will be loaded in the specified order: every query on a new line, ${projects} will be substituted by the JIRA project key(s) which is derived or explicitly specified in your .gitbugtraq file.\n\nYou can compose a JQL query directly in JIRA, using Issues|Search and go to Advanced view there.";
        final Control queriesLabel = TextControls.createWrappedLabel(labelText, UiThread.getEventQueue().getSmallFont(), 400 * DpiUtil.getDpiFactor(contentPane), childPane);
        // The help label shares the fixed row with the reset button, which sits in the third
        // column.
        grid.placeSpan(queriesLabel, rowIndex, 0, 2, 1);
        grid.addColumnFixed();
        grid.placeSpan(queryField.getLayoutControl(), grid.addRowScaled(), 0, 1, 3);
        expansionPanel.setContent(childPane);
        waitCursor.addControl(contentPane);

        // The outer grid stacks filter, table, expander header and query pane top to bottom; only
        // the table row is scaled.
        final GridLayoutHelper gridLayout = GridLayoutHelper.createGrid(contentPane);
        gridLayout.addColumnGrow();
        final int sum = gridLayout.addRowFixed();
        gridLayout.place(filterControl, sum, 0);
        gridLayout.addColumnFixed();
        final int temp = gridLayout.addRowScaled();
        gridLayout.place(issueTable.getControl(), temp, 0);
        gridLayout.addColumnFixed();
        final int rowIndex3 = gridLayout.addRowFixed();
        gridLayout.place(expansionPanel.getControl(), rowIndex3, 0);
        gridLayout.addColumnFixed();
        final int rowIndex4 = gridLayout.addRowFixed();
        gridLayout.place(childPane, rowIndex4, 0);

        return contentPane;
    }

    @Override
    protected void onAffirmation() {
        // With no row selected the dialog stays open, because super.onAffirmation is skipped.
        selectedIssues = issueTable.getSelectedRows();
        if (selectedIssues.isEmpty()) {
            return;
        }
        super.onAffirmation();
    }

    @Override
    protected void populate(@NotNull final ButtonBar bar) {
        bar.addButton(new SearchIssuesAction(this, "Refresh"), ButtonRole.OTHER);
        // The link saves the edited queries before handing them to the loader, so the settings
        // match what gets loaded. The returned control is kept so its visibility can change later.
        loadAllLink = bar.addLink("<a href=\"dummy\">Load All Issues</a>", event -> {
            final String newValue = queryField.getTextOrNull();
            JiraIssueSelectionPage.setJqlQueries(newValue, settings);
            loader.setQuery(query, newValue, true, true);
        });
        updateVisibility();
        super.populate(bar);
    }

    /**
     * Does nothing, so the affirmative button's state follows only updateButtonState's selection
     * check.
     */
    @Override
    protected void setOkEnabled(final boolean enabled) {
    }

    @NotNull
    public List getSelectedIssues() {
        // The caller gets a read-only view; an empty list is returned before any confirmation.
        final List issues = selectedIssues != null ? Collections.unmodifiableList(selectedIssues) : Collections.emptyList();
        return issues;
    }

    public void update(@NotNull final List queries, final boolean busy, final boolean loadAllVisible) {
        // Also refreshes the suggestions and the link, so loadAllLink must already exist from
        // populate.
        cursorHandle.setWaiting(busy);
        this.queries = queries;
        this.busy = busy;
        this.loadAllVisible = loadAllVisible;
        suggestionField.setSuggestions(queries);
        updateVisibility();
    }

    private void updateVisibility() {
        loadAllLink.setVisible(loadAllVisible);
        // The link stays visible while a load runs but is disabled, so a second load cannot be
        // started.
        loadAllLink.setEnabled(!busy);
    }

    private void updateButtonState() {
        affirmativeAction().setEnabledByUser(issueTable.getSelectionCount() > 0);
    }

    @NotNull
    private static String defaultJqlQueries() {
        final StringBuilder result = new StringBuilder();
        result.append("project in (${projects}) AND assignee=currentUser() AND fixVersion in unreleasedVersions() AND resolution=unresolved AND status=3\n");
        result.append("project in (${projects}) AND fixVersion in unreleasedVersions() AND resolution=unresolved AND status!=3\n");
        final String query = result.toString();
        return query;
    }

    static String getDefaultJqlQueries() {
        return defaultJqlQueries();
    }

}
