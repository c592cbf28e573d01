/*
 * Dialog page for choosing rebase commits in a log graph, in one of two modes. Single mode picks
 * one commit that HEAD is rebased onto; range mode picks one or two commits whose range is rebased
 * onto HEAD, with a ModeSelector that tells a lone commit from an open range. The refresh callback
 * wires listeners, takes HEAD from the repository snapshot and computes which rows are selectable.
 * Every selection or mode change then runs updateSelection, which resets and recomputes
 * baseCommit, startCommit and rebasableCommits and records either a message or a validation error.
 * initChooser rethrows that error, buildRebaseOperation turns a valid selection into a
 * GitRebaseTask, and the NodeFilter methods drive row highlighting.
 */
package norterex;

import lombok.SneakyThrows;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RebaseCommitSelectionPage extends AbstractChooserPanel implements NodeFilter {

    /**
     * Rows whose commit fails isReachable from HEAD, plus rows without a commit. The set is
     * refilled by updateSelectableCommits, and when it is empty updateSelection rejects every
     * selection.
     */
    private final Set selectableCommits = new HashSet();

    /**
     * When true, the user picks a target for HEAD and no ModeSelector exists; when false,
     * createContent always creates modeSelector, which range mode in updateSelection relies on.
     */
    private final boolean singleMode;

    private final GitRepoSnapshot rebaseState;

    @NotNull
    private final BranchCallback context;

    private TruncatingLabel messageLabel;

    private ModeSelector modeSelector;

    /**
     * Set only by a successful updateSelection and cleared at the start of each run;
     * buildRebaseOperation requires it to be non-null.
     */
    private Pathed baseCommit;

    /**
     * Used in range mode only: the first parent of the range's end row, or null for an open range
     * or an end without parents.
     */
    private TextSource2 startCommit;

    /**
     * HEAD taken from the snapshot's source info by the refresh callback; until it is set,
     * updateSelectableCommits leaves the selectable set empty.
     */
    private TextSource2 headCommit;

    /**
     * Becomes true at the end of the refresh callback; before that, setValidation stores errors
     * without their message.
     */
    private boolean initialized;

    /**
     * Table rows styled as secondary through isSecondaryAllowed; empty whenever the selection is
     * invalid.
     */
    @NotNull
    private Set rebasableCommits = Collections.emptySet();

    /**
     * Pending error rethrown by initChooser; null while the selection is valid.
     */
    private ValidationException2 validationError;

    public RebaseCommitSelectionPage(
            final boolean singleMode,
            @NotNull final GitRepoSnapshot rebaseState,
            @NotNull final ChooserContext chooserContext,
            @NotNull final BranchCallback context,
            @NotNull final WindowStateProvider windowState,
            @NotNull final DialogParent parent
    ) {
        super(
                rebaseState,
                getModeLabel( singleMode ),
                singleMode ? "Select the commit to which the HEAD commits should be rebased." : "Select the commit range which should be rebased to HEAD. The range can be defined by one commit (start) or two commits (start, end).",
                Icons.getRebase(),
                null,
                chooserContext,
                true,
                parent
        );
        if (rebaseState == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
        }
        if (chooserContext == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );
        }
        if (context == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "3" ) );
        }
        if (windowState == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "4" ) );
        }
        if (parent == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "5" ) );
        }
        this.singleMode = singleMode;
        this.rebaseState = rebaseState;
        this.context = context;
        this.setTitle( RebaseTexts.rebaseName() );
        // The confirm button carries the same mode label as the page, for example "Rebase HEAD to"
        // in single mode.
        this.affirmativeAction().setName( getModeLabel( singleMode ) );
        this.setSettings( "git.rebase", 850, windowState );
    }

    @Override
    @NotNull
    @SneakyThrows
    protected Control createContent( @NotNull final Composite composite ) {
        if (composite == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        final Composite content = WidgetFactory.createOutlinedComposite( composite );
        final Control control = this.createControl( content );
        // Wraps the existing color provider in a NodeFilterRule with this page as the filter, so
        // isPrimaryAllowed and isSecondaryAllowed decide how each row is styled.
        this.getCommitTable().setColorProvider( new HighlightPushableStyler( new NodeFilterRule( this, this.getCommitTable().getColorProvider() ), false ) );
        // Range mode only: the selector starts in its range state, and whether it exists later
        // picks the layout below.
        if (!this.singleMode) {
            (this.modeSelector = ModeSelector.create( "Rebase", "Single Commit", "Commit Range", true, content )).setSingleMode( false );
        }
        // The label must exist before any refresh, because setValidation writes to it.
        this.messageLabel = new TruncatingLabel( content );
        this.updateModeSelector();
        // @SneakyThrows on this method lets the ValidationException2 declared by initChooser
        // propagate without a throws clause.
        this.initChooser( this.getChooser() );
        if (this.modeSelector != null) {
            this.modeSelector.setChooser( this.getChooser() );
        }
        // Without a selector, the grid holds only the table and the message label.
        if (this.modeSelector == null) {
            final GridLayoutHelper layout = GridLayoutHelper.createGrid( content );
            layout.addColumnGrow();
            layout.addRowScaled();
            layout.addColumnFixed();
            layout.addRowFixed();
            layout.place( control, 0, 0 );
            layout.place( this.messageLabel.getControl(), 2, 0 );
            if (content == null) {
                throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
            }
            return content;
        }
        else {
            // Range mode adds columns for the mode selector, and the table is placed with
            // placeSpan across them.
            final GridLayoutHelper layout = GridLayoutHelper.createGrid( content );
            layout.addColumnScaled();
            layout.addColumnPadding();
            layout.addColumnScaled();
            layout.addColumnSpacing();
            layout.addColumnGrow();
            layout.addRowScaled();
            layout.addColumnFixed();
            layout.addRowFixed();
            layout.placeSpan( control, 0, 0, 1, 5 );
            layout.place( this.modeSelector, 2, 0 );
            layout.place( this.messageLabel.getControl(), 2, 4 );
            if (content == null) {
                throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
            }
            return content;
        }
    }

    @Override
    protected void onRefresh() {
        // Recomputes the selection first, so the selector update and the superclass refresh both
        // see current values.
        this.refreshCommits();
        this.updateModeSelector();
        super.onRefresh();
    }

    @Override
    protected void initChooser( final LogChooserSupport chooser ) throws ValidationException2 {
        // Lets the chooser reject the page while updateSelection has recorded an error; with no
        // error, it does nothing.
        if (this.validationError != null) {
            throw this.validationError;
        }
    }

    @Override
    @NotNull
    protected Runnable getRefreshCallback() {
        // Content changes rebuild the selectable set, because that set holds table rows; selection
        // and mode changes recompute the selection.
        final Runnable runnable = () -> {
            final GitLogGraph table = this.getCommitTable();
            table.addListener( (ContentListener)() -> {
                this.updateSelectableCommits();
            } );
            table.addSelectionListener( (RowSelectionListener3)() -> {
                this.refreshCommits();
                this.updateModeSelector();
            } );
            if (this.modeSelector != null) {
                this.modeSelector.addSelectionListener( mode -> this.refreshCommits() );
            }
            // HEAD must be known before updateSelectableCommits runs, because that method
            // otherwise leaves the set empty; HEAD also becomes the chooser's initial selection.
            this.headCommit = Assertions.checkNotNull( this.rebaseState.getSourceInfo() );
            this.getChooser().setSelectedKey( this.headCommit );
            this.updateSelectableCommits();
            this.refreshCommits();
            // Everything up to here runs with initialized false, so errors found in this first
            // pass are stored without message text.
            this.isValid();
            this.initialized = true;
        };
        if (runnable == null) {
            throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
        }
        return runnable;
    }

    public boolean isSelectable( @NotNull final LogCommitRow row ) {
        if (row == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        return this.selectableCommits.contains( row );
    }

    public boolean isRebasable( @NotNull final LogCommitRow row ) {
        if (row == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        return this.rebasableCommits.contains( row );
    }

    @NotNull
    public CommandSource buildRebaseOperation() {
        // Single mode rebases HEAD onto baseCommit; range mode hands baseCommit and the optional
        // startCommit to createOnto. Both paths fail in checkNotNull if no valid selection exists.
        if (this.singleMode) {
            final CommandSource operation = GitRebaseTask.createForBranch( Assertions.checkNotNull( this.baseCommit ), false, this.rebaseState, this.context, this.getOwner() );
            if (operation == null) {
                throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
            }
            return operation;
        }
        else {
            final CommandSource operation2 = GitRebaseTask.createOnto( Assertions.checkNotNull( this.baseCommit ), this.startCommit, this.rebaseState, this.context, this.getOwner() );
            if (operation2 == null) {
                throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
            }
            return operation2;
        }
    }

    private GitLogGraph getCommitTable() {
        return this.getChooser().getEntryList();
    }

    private void setValidation( final boolean error, @Nullable final String message ) {
        if (error) {
            // Before initialization, or when no message is given, the error is stored without
            // text. The label is cleared for every error, so only valid states show text; for
            // example, an empty selection in single mode passes null and leaves the label blank.
            this.validationError = (this.initialized && message != null) ? new ValidationException2( message ) : new ValidationException2();
            this.messageLabel.setText( null );
        }
        else {
            this.validationError = null;
            this.messageLabel.setText( message );
        }
        this.isValid();
    }

    private void updateModeSelector() {
        if (this.modeSelector == null) {
            return;
        }
        // With no selected row, the selector is disabled and switched back out of single mode.
        final boolean hasSelection = this.getCommitTable().getTable().getSelectedItem() != null;
        this.modeSelector.setEnabled( hasSelection );
        if (!hasSelection) {
            this.modeSelector.setSingleMode( false );
        }
    }

    private void refreshCommits() {
        this.updateSelection();
        // The table is refreshed after the sets change, so row styling follows the new
        // rebasableCommits.
        this.getCommitTable().refresh();
    }

    private void updateSelection() {
        // Cleared first, so every early return below leaves no base, no start and no highlighted
        // rows.
        this.baseCommit = null;
        this.startCommit = null;
        this.rebasableCommits = Collections.emptySet();
        final List selected = this.getCommitTable().getSelection();
        final int size = selected.size();
        // Checked before the selection size, so an empty selectable set takes precedence over
        // every other message.
        if (this.selectableCommits.isEmpty()) {
            this.setValidation( true, "Nothing to rebase found in this branch, please select a different one." );
            return;
        }
        if (this.singleMode) {
            if (size != 1) {
                // No selection is an error without a message, which leaves the label empty;
                // selecting several rows shows a hint.
                this.setValidation( true, (size > 1) ? "Select the commit to which you want the HEAD to be rebased." : null );
                return;
            }
            final TextSource2 commit = ((LogCommitRow)selected.get( 0 )).getCommit();
            // A row without a commit, such as an artificial entry, cannot be a target.
            if (commit == null) {
                this.setValidation( true, "Can't rebase to artificial commit." );
                return;
            }
            // count is the number of commits c where isReachable(HEAD, c) holds and
            // isReachable(commit, c) does not; it is zero whenever HEAD reaches the chosen commit.
            // For example, three such commits give count 3 and the label "3 commits selected for
            // rebase."
            final Set ancestors = this.findAncestorCommits( commit );
            final int count = ancestors.size();
            if (count == 0) {
                this.setValidation( true, "Can't rebase HEAD to HEAD or an ancestor commit. Please select a different commit." );
                return;
            }
            this.showSelectedCount( count );
            this.baseCommit = new LabeledValue( commit );
            // The count includes commits outside the visible rows, while filterCommits keeps only
            // shown rows, so fewer rows may be highlighted than the message states.
            this.rebasableCommits = this.filterCommits( ancestors );
        }
        else {
            // Range mode accepts one or two rows. An empty selection gives no message, and three
            // or more rows get an explanation.
            if (size < 1 || size > 2) {
                this.setValidation( true, (size > 2) ? "Select either one commit (single or range start) or two commits (range start and end)." : null );
                return;
            }
            LogCommitRow start;
            LogCommitRow end;
            if (size == 1) {
                start = (LogCommitRow)selected.get( 0 );
                // With one row and the selector on single, the range is that commit alone;
                // otherwise end is null and the range is open.
                end = (this.modeSelector.isSingleSelected() ? start : null);
            }
            else {
                final LogCommitRow first = (LogCommitRow)selected.get( 0 );
                final LogCommitRow second = (LogCommitRow)selected.get( 1 );
                final int row1 = first.getIndex().getIndex();
                final int row2 = second.getIndex().getIndex();
                // With two rows, the one with the smaller table index becomes start. For example,
                // rows 7 and 3 give start row 3 and end row 7.
                start = ((row1 < row2) ? first : second);
                end = ((row1 < row2) ? second : first);
            }
            final TextSource2 commit = start.getCommit();
            if (commit == null) {
                this.setValidation( true, "Can't rebase artificial commit." );
                return;
            }
            // An end row without a commit also yields a null end, just like an open range.
            final Set ancestors = this.findCommitsBetween( commit, (end != null) ? end.getCommit() : null );
            final int count = ancestors.size();
            if (count == 0) {
                this.setValidation( true, (size == 1) ? "The selected commit is not rebasable." : "The selected commits are not rebasable." );
                return;
            }
            this.showSelectedCount( count );
            this.baseCommit = new LabeledValue( commit );
            // startCommit comes from the end row, not the start row.
            this.startCommit = this.findStartCommit( end );
            this.rebasableCommits = this.filterCommits( ancestors );
        }
    }

    private void showSelectedCount( final int count ) {
        this.setValidation( false, (count > 1) ? (count + " commits selected for rebase.") : "One commit selected for rebase." );
    }

    @Nullable
    private TextSource2 findStartCommit( @Nullable final LogCommitRow row ) {
        if (row == null) {
            return null;
        }
        // Only the first parent is used, so a merge commit at the end contributes just that
        // parent.
        final List parents = row.getParents();
        if (parents.isEmpty()) {
            return null;
        }
        return ((LogCommitRow)parents.get( 0 )).getCommit();
    }

    private void updateSelectableCommits() {
        final GraphLogModel cache = this.getChooser().getCurrentCache();
        // Without a cache, the previous set is kept; with a cache but no HEAD, the set is emptied.
        if (cache == null) {
            return;
        }
        this.selectableCommits.clear();
        if (this.headCommit == null) {
            return;
        }
        // Reachability is built from HEAD alone and checked against the rows currently in the
        // table.
        final CommitReachability reach = CommitReachability.create( Collections.singleton( this.headCommit ), cache.getLogSnapshot(), false );
        for (final LogCommitRow row : (List<LogCommitRow>)this.getCommitTable().getRows()) {
            final TextSource2 commit = row.getCommit();
            // Rows without a commit are added too; updateSelection later rejects them with its own
            // message.
            if (commit == null || !reach.isReachable( this.headCommit, commit )) {
                this.selectableCommits.add( row );
            }
        }
    }

    @NotNull
    private Set findCommitsBetween( @NotNull final TextSource2 commit, @Nullable final TextSource2 other ) {
        if (commit == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        final Set result = new HashSet();
        final Set endpoints = new HashSet();
        // Reachability is created for HEAD, the start and the optional end, the only sources
        // queried below.
        endpoints.add( this.headCommit );
        endpoints.add( commit );
        if (other != null) {
            endpoints.add( other );
        }
        final GraphLogModel cache = this.getChooser().requireCache();
        final CommitReachability reach = CommitReachability.create( endpoints, cache.getLogSnapshot(), false );
        // Keeps commit c when isReachable(commit, c) holds and isReachable(HEAD, c) does not. With
        // an end, c is dropped when isReachable(other, c) holds, unless c is other itself, so when
        // the end equals the start at most the start commit remains.
        for (final LogCommitRow row : (List<LogCommitRow>)cache.getLogSnapshot().getNodes()) {
            final TextSource2 candidate = row.getCommit();
            if (candidate != null && !reach.isReachable( this.headCommit, candidate )) {
                if (!reach.isReachable( commit, candidate )) {
                    continue;
                }
                if (other != null && !Objects.equals( (Object)other, (Object)candidate ) && reach.isReachable( other, candidate )) {
                    continue;
                }
                // Stores commits rather than rows; filterCommits maps them back to table rows.
                result.add( row.getCommit() );
            }
        }
        if (result == null) {
            throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
        }
        return result;
    }

    @NotNull
    private Set findAncestorCommits( final TextSource2 commit ) {
        final Set result = new HashSet();
        final Set endpoints = new HashSet();
        endpoints.add( this.headCommit );
        endpoints.add( commit );
        final GraphLogModel cache = this.getChooser().requireCache();
        final CommitReachability reach = CommitReachability.create( endpoints, cache.getLogSnapshot(), false );
        // When HEAD reaches the chosen commit, the empty result makes updateSelection reject the
        // target.
        if (reach.isReachable( this.headCommit, commit )) {
            if (result == null) {
                throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
            }
            return result;
        }
        else {
            for (final LogCommitRow row : (List<LogCommitRow>)cache.getLogSnapshot().getNodes()) {
                final TextSource2 candidate = row.getCommit();
                // Otherwise, keeps each c for which isReachable(HEAD, c) holds and
                // isReachable(commit, c) does not.
                if (candidate != null && !reach.isReachable( commit, candidate ) && reach.isReachable( this.headCommit, candidate )) {
                    result.add( row.getCommit() );
                }
            }
            if (result == null) {
                throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
            }
            return result;
        }
    }

    @NotNull
    private Set filterCommits( final Set commits ) {
        final Set filtered = new HashSet();
        // Iterates the table rows, so commits that are not shown never become highlighted.
        for (final LogCommitRow row : (List<LogCommitRow>)this.getCommitTable().getRows()) {
            if (!commits.contains( row.getCommit() )) {
                continue;
            }
            filtered.add( row );
        }
        if (filtered == null) {
            throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
        }
        return filtered;
    }

    private static String getModeLabel( final boolean singleMode ) {
        return singleMode ? "Rebase HEAD to" : "Rebase to HEAD";
    }

    @Override
    public boolean isSecondaryAllowed( @NotNull final LogGraphOptions row ) {
        if (row == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        // Casts to LogCommitRow, so any other LogGraphOptions fails with ClassCastException;
        // rebasable rows get the secondary style.
        return this.isRebasable( (LogCommitRow)row );
    }

    @Override
    public boolean isPrimaryAllowed( @NotNull final LogGraphOptions row ) {
        if (row == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        // Selectable rows get the primary style, and the same cast applies.
        return this.isSelectable( (LogCommitRow)row );
    }

}
