/*
 * Commit chooser dialog for reverting. The user picks one commit and ends the dialog with one of
 * two actions, revert-and-commit or revert-only. Either action records the commit and the choice,
 * then closes with code 2, and dispose then saves the choice as the next default. The commit
 * action can be enabled only when the caller allows committing.
 */
package norterex;

import lombok.SneakyThrows;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RevertDialog extends AbstractChooserPanel implements EditorListener {

    private final RepoScanner2 parentWindow;
    private final UiAction commitButton;
    private final UiAction noCommitButton;
    private final ViewActionContext settings;
    private TextSource2 revertedCommit;
    private boolean commitAfterRevert;

    public RevertDialog(
            @NotNull final RepoScanner2 parentWindow,
            final boolean allowCommit,
            @NotNull final ChooserContext chooserContext,
            @NotNull final ViewActionContext settings,
            @NotNull final WindowStateProvider windowStateProvider,
            @NotNull final LogRootSettings logRootSettings,
            @NotNull final DialogParent dialogParent
    ) {
        super(parentWindow, RevertTexts.actionName(), RevertTexts.selectionHint(), Icons.revert(), logRootSettings, chooserContext, dialogParent);

        this.settings = settings;
        this.parentWindow = parentWindow;

        setTitle(RevertTexts.rawName());
        affirmativeAction().setName(RevertTexts.menuName());
        setSettings("git.revert", 730, 570, windowStateProvider);

        commitButton = new ConditionalCommitCheckBox(this, RevertTexts.revertAndCommitName(), true, allowCommit );
        // Refreshed at once because isCommitSelected, used by populate and createAction, reads its
        // enabled state.
        commitButton.refreshEnabled();
        noCommitButton = new CommitOptionCheckBox( this, RevertTexts.menuName(), false );
    }

    @Override
    protected void initChooser(final LogChooserSupport logChooserAdapter ) throws ValidationException2 {
        final List<ItemDetails> markedEntries = logChooserAdapter.collectEntries();
        // Throws ValidationException2 when the marked entries can't be reverted.
        CommitSelectionChecks.checkRevertable( markedEntries );

    }

    @Override
    public void editorChanged(@NotNull final CheckableEditor editor ) {
        // Re-runs validation on every editor change.
        isValid();
    }

    @Override
    protected void populate(@NotNull final ButtonBar buttonBar ) {
        final Button revertCommit = buttonBar.addButton( commitButton, ButtonRole.AFFIRMATION);
        final Button stageChanges = buttonBar.addButton( noCommitButton, ButtonRole.AFFIRMATION);
        buttonBar.addButton( cancelAction(), ButtonRole.CANCEL );
        layout.addButton( revertCommit );
        layout.addButton( stageChanges );
        // The default button follows the saved preference but falls back to revert-only when the
        // commit action is disabled.
        setDefaultButton( isCommitSelected() ? revertCommit : stageChanges );
    }

    @Override
    protected void updateEnabled(final boolean userSuppliedPredicate )
    {
        commitButton.setEnabledByUser( userSuppliedPredicate );
        noCommitButton.setEnabledByUser( userSuppliedPredicate );
    }

    @Override
    protected UiAction createAction()
    {
        return isCommitSelected() ? commitButton : noCommitButton;
    }

    @Override
    @NotNull
    @SneakyThrows
    protected Control createContent(@NotNull final Composite parent )
    {
        final Control result = createControl( parent );
        final ContainedCommitsFilter containedCommitsFilter = ContainedCommitsFilter.create( getChooser(), parentWindow.getSourceInfo() );
        containedCommitsFilter.setIncludeNeighbors( true );
        addToolbar( layout );
        return result;
    }

    @Override
    protected void dispose(final int reason )
    {
        super.dispose( reason );
        // Only close code 2, set by setCommitAfterRevert, persists the choice; other closings keep
        // the saved default.
        if ( reason == 2 )
        {
            settings.getSettings().setBoolean( "git.revert.commit", commitAfterRevert );
        }
    }

    @NotNull
    public TextSource2 getRevertedCommit()
    {
        // Set only by setCommitAfterRevert; read it after the dialog closed with code 2.
        return revertedCommit;
    }

    public boolean isCommitAfterRevert()
    {
        return commitAfterRevert;
    }

    private boolean isCommitSelected() {
        // Defaults to true when nothing was saved, and also requires the commit action to be
        // enabled.
        return settings.getSettings().getBoolean( "git.revert.commit", true ) && commitButton.isEnabled();
    }

    void setCommitAfterRevert( final boolean commitAfterRevert)
    {
        // When findSingle gives no entry, nothing is recorded and the dialog stays open.
        final ItemDetails entry = getChooser().findSingle();

        if ( entry == null )
        {
            return;
        }
        setOkEnabled( false );
        this.commitAfterRevert = commitAfterRevert;
        revertedCommit = entry.getCommit();

        close( 2 );
    }

}
