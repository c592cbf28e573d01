/*
 * Action context for a compare window. The constructor registers each action under its ID in the
 * ActionRegistry2 taken from CompareActions: DiffActions' diff actions, HTML export, window
 * controls, and optional save and reload. createToolbarControl lays out a toolbar by ID.
 * refreshActions passes the same requireActions() lookup to CompareActions, which builds the menu
 * bar from it. Menus and toolbar therefore resolve their IDs through one registry.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CompareToolbar extends ActionContext4 {

  private final CompareActions compareActions;
  /**
   * Static, so one RefreshRegistry is shared by every CompareToolbar and its customize action.
   */
  private static final RefreshRegistry layoutOptions = new RefreshRegistry();

  public CompareToolbar( DialogParent parent, CloneSession uiSession, CompareEditor editor,
                         CompareSource leftSide, CompareSource rightSide,
                         String shortNameSuffix, @NotNull CompareActions actions,
                         @NotNull KeyStrokeMapping documentModel, @NotNull WindowFrame frame,
                         @Nullable UiAction saveAction, SearchStateProvider searchState,
                         WindowStateProvider preferences, Settings resources ) {
    // The super call must come first, so actions is dereferenced here before the null checks below
    // run.
    super( actions.getActionSet(), layoutOptions, documentModel );
    if( actions == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "6" } ) );
    } else if( documentModel == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "7" } ) );
    } else if( frame == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "8" } ) );
    } else {
      this.compareActions = actions;
      this.addItemAction( CustomizeActionBase.CUSTOMIZE_ID, CustomizeActionBase.create( this
        .getUpdater(), actions.getActionRegistry(),
                                                                                         actions.getActionSet(),
                                                                                         layoutOptions,
                                                                                         preferences,
                                                                                         parent ) );
      DiffActions.bindActions( editor.getMergeView(), uiSession, searchState, parent, this,
                               resources );
      // Each export name is the suffix followed by a side's short name; FileCompareEditor passes
      // an empty suffix, so "a.txt" stays "a.txt".
      this.addItemAction( CompareActions.EXPORT_HTML_ICON, new HtmlExportAction(
        editor.getMergeView(), shortNameSuffix + leftSide
        .getShortName(), shortNameSuffix + rightSide.getShortName(), parent ) );
      this.addItemAction( AbstractWindow.closeKey, frame.getCloseAction() );
      if( AbstractWindow.fullScreenSupported ) {
        this.addItemAction( AbstractWindow.fullScreenKey, frame.getFullScreenAction() );
      }

      this.addItemAction( AbstractWindow.maximizeKey, frame.getMaximizeAction() );
      this.addItemAction( AbstractWindow.minimizeKey, frame.getMinimizeAction() );
      // saveAction is whatever CompareEditor's createRefreshTask returned; when it is null,
      // nothing is bound to SAVE_ICON.
      if( saveAction != null ) {
        this.addItemAction( CompareActions.SAVE_ICON, saveAction );
      }

      // Reloading is only offered when one side is backed by an editable document
      CompareRefreshTask refresh = leftSide.getDocument() == null
                                   && rightSide.getDocument() == null ? null : new CompareRefreshTask( editor );
      if( refresh != null ) {
        this.addItemAction( CompareActions.REFRESH_ICON, refresh );
      }
    }
  }

  /**
   * Order: Save, Reload, separator, diff navigation, separator, take-left, take-right; Save and
   * Reload IDs are listed even when the constructor bound no action to them.
   */
  public Control createToolbarControl( Shell shell ) {
    ToolBarStructure toolBar = new ToolBarStructure();
    toolBar.addAction( CompareActions.SAVE_ICON );
    toolBar.addAction( CompareActions.REFRESH_ICON );
    toolBar.addSeparator( false );
    DiffActions.addDiffNavigation( toolBar );
    toolBar.addSeparator( false );
    toolBar.addAction( DiffActions.takeLeftAction );
    toolBar.addAction( DiffActions.takeRightAction );
    return ToolbarFactory.createShellControl( toolBar, this.requireActions(), shell );
  }

  /**
   * Called from CompareEditor.onCreate; builds the menu bar for the given frame against this
   * context's actions.
   */
  public void refreshActions( WindowFrame context ) {
    this.compareActions.addActions( this.requireActions(), context );
  }
}
