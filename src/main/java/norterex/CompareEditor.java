/*
 * Base window that compares two CompareSource sides in a DiffHeaderPanel, with a ForceTextPanel
 * below it. Its hooks depend on each other. createContent must build the merge view before
 * findResizableShell builds the CompareToolbar, which reads that view. initShell then attaches the
 * toolbar, subscribes to settings events and runs the first comparison. Subclasses supply
 * compareDocuments and runOnUi, and every recompare (from Reload or from the history control) and
 * every close goes through runOnUi. Results return through applyComparison, which fills the merge
 * view and resets the dirty title.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompareEditor extends ContentFrame implements UnsavedChangesListener,
                                                                    PathListener {

  /**
   * Its control fires CompareEditorListener; initShell sets its force-text flag from
   * compareDocuments' result, and CompareChangedRunnable clears it.
   */
  final ForceTextPanel    history;
  private final WindowStateProvider                    preferences;
  private final Settings                             resources;
  private final DiffPanelProvider                   comparator;
  private final EventBus                      settingsRegistry;
  /**
   * Binary detector used for the first comparison; RecompareRunnable passes it again only once
   * edited is set, otherwise null.
   */
  final BinaryFileDetector                document;
  private final CompareActions                         actions;
  private final KeyStrokeMapping documentModel;
  /**
   * Built from the constructor's settings, which are not kept; its result configures the merge
   * view.
   */
  private final CloneSession                     colorScheme;
  final CompareSource                       leftSide;
  final CompareSource                      rightSide;
  private final String                            baseTitle;
  private final String                          titleSuffix;
  /**
   * Assigned in createContent; getMergeView throws until then, and CompareToolbar's constructor
   * calls getMergeView, so createContent must precede findResizableShell.
   */
  private DiffHeaderPanel mergeView;
  /**
   * Assigned only in findResizableShell; createButtonBar, onCreate, initShell and onDisposed
   * dereference it, so that hook must run before them.
   */
  private CompareToolbar toolbar;
  /**
   * Set only by CompareChangedRunnable and never reset here; decides whether RecompareRunnable
   * reuses the document detector.
   */
  boolean                                               edited;

  @Nullable
  protected abstract UiAction createRefreshTask();

  @NotNull
  @Override
  protected abstract CommandStatus getCloseRisk();

  /**
   * Every recompare and close passes through this, so the subclass decides when, or whether, the
   * runnable runs.
   */
  protected abstract void runOnUi( @NotNull Runnable var1 );

  /**
   * Its result becomes the force-text flag in initShell; var3 may be null to compare without a
   * detector.
   */
  protected abstract boolean compareDocuments( @NotNull CompareSource var1,
                                               @NotNull CompareSource var2,
                                               @Nullable BinaryFileDetector var3,
                                               @NotNull ScrollMode var4 );

  protected CompareEditor( @NotNull CompareSource leftSide, @NotNull CompareSource rightSide,
                           String baseTitle, String titleSuffix,
                           @NotNull BinaryFileDetector document,
                           @NotNull CompareEditorSettings settings, @NotNull CompareActions actions,
                           @NotNull KeyStrokeMapping documentModel, EventBus settingsRegistry,
                           @NotNull FrameManager frameManager,
                           @NotNull WindowStateProvider preferences,
                           @NotNull Settings resources, @NotNull DiffPanelProvider comparator ) {
    super( frameManager, "compare" );
    this.history = new ForceTextPanel();
    if( leftSide == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else if( rightSide == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "1" } ) );
    } else if( document == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "4" } ) );
    } else if( settings == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "5" } ) );
    } else if( actions == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "6" } ) );
    } else if( documentModel == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "7" } ) );
    } else if( frameManager == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "9" } ) );
    } else if( preferences == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "10" } ) );
    } else if( resources == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "11" } ) );
    } else if( comparator == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "12" } ) );
    } else {
      this.leftSide = leftSide;
      this.rightSide = rightSide;
      this.baseTitle = baseTitle;
      this.titleSuffix = titleSuffix;
      this.document = document;
      this.actions = actions;
      this.documentModel = documentModel;
      this.settingsRegistry = settingsRegistry;
      this.preferences = preferences;
      this.resources = resources;
      this.comparator = comparator;
      this.colorScheme = CompareEditorSettings.create( settings );
    }
  }

  @Override
  public final void setDirty( boolean dirty ) {
    updateTitle( dirty );
  }

  @NotNull
  @Override
  protected Control createContent( @NotNull Composite parent ) {
    if( parent == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else {
      Composite container = WidgetFactory.createOutlinedComposite( parent );
      this.mergeView = new DiffHeaderPanel( container, true, true,
                                           this.comparator, this.comparator.getModel(),
                                           ( SettingsConsumer )this.colorScheme.getResult() );
      this.mergeView.setLeftText( this.leftSide.getShortName() );
      this.mergeView.setRightText( this.rightSide.getShortName() );
      this.layoutContent( this.mergeView.getControl(), ( ArgObjectFactory )null,
                          this.history.createControl( new CompareEditorListener( this ), container ),
                          container );
      if( container == null ) {
        throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
      } else {
        return container;
      }
    }
  }

  @Override
  protected void findResizableShell( Shell shell ) {
    this.toolbar = new CompareToolbar( this.getRepository(), this.colorScheme,
                                       this, this.leftSide, this.rightSide,
                                       this.titleSuffix, this.actions, this.documentModel,
                                       this, this.createRefreshTask(), this.comparator,
                                       this.preferences, this.resources );
  }

  @Override
  protected Control createButtonBar( @NotNull Shell parent ) {
    if( parent == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else {
      return this.toolbar.createToolbarControl( parent );
    }
  }

  @Override
  protected final void closeOrExit( boolean force ) {
    // Close is routed through runOnUi, so a subclass can defer it behind a save prompt or not run
    // it.
    this.runOnUi( () -> super.closeOrExit( force ) );
  }

  @Override
  protected final void onDisposed() {
    super.onDisposed();
    this.settingsRegistry.removeListener( this );
    this.toolbar.detach();
  }

  @Override
  protected final void onCreate( @NotNull Shell shell ) {
    if( shell == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else {
      this.toolbar.refreshActions( this );
    }
  }

  @Override
  public void event( @NotNull Set keys ) {
    if( keys == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else {
      this.mergeView.refresh();
    }
  }

  @Override
  protected void initShell( @NotNull Shell shell ) {
    if( shell == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else {
      this.updateTitle( false );
      super.initShell( shell );
      this.toolbar.attach();
      this.settingsRegistry.addListener( "settings.preferences.textcomponents", this );
      boolean force = this.compareDocuments( this.leftSide, this.rightSide, this.document,
                                             ScrollMode.TO_FIRST_CHANGE );
      this.history.setForceText( force );
    }
  }

  @NotNull
  public final AbstractPanel getMergeView() {
    DiffHeaderPanel panel = this.mergeView;
    if( panel == null ) {
      throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
    } else {
      return panel;
    }
  }

  public final void onRefresh() {
    // Recompares through runOnUi with ScrollMode.PRESERVE, keeping the scroll position rather than
    // jumping to the first change.
    this.runOnUi( new RecompareRunnable( this ) );
  }

  protected final void applyComparison( ComparedFile left, boolean leftLoaded,
                                        ComparedFile right, boolean rightLoaded,
                                        ScrollMode scrollMode ) {
    // A document-backed side gets character selection, otherwise none; left loaded and right not
    // gives CHARACTERS/NONE and inlineOnly false, while neither loaded gives inlineOnly true.
    SelectionMode leftMode = leftLoaded ? SelectionMode.CHARACTERS : SelectionMode.NONE;
    SelectionMode rightMode = rightLoaded ? SelectionMode.CHARACTERS : SelectionMode.NONE;
    boolean inlineOnly = leftMode == SelectionMode.NONE && rightMode == SelectionMode.NONE;
    this.mergeView.setTitle( this.comparator.getTitleFormatter().formatTitles(
      this.leftSide.getDisplayName(), this.rightSide.getDisplayName() ) );
    this.mergeView.setContent( left.getLines(), right.getLines(), inlineOnly,
                                  leftMode, rightMode, ( List )null, ( BlockList )null,
                                  scrollMode, true, ( EditorCallbacks )null, ( EditorCallbacks )null );
    // Auto-scroll stays on only when both sides are binary or both are text.
    this.mergeView.setAutoScroll( left.isBinary() == right.isBinary() );
    this.history.attach( this.mergeView );
    // A fresh comparison clears the '*' title marker and the modified flag.
    this.setDirty( false );
  }

  private void updateTitle( boolean dirty ) {
    // Example: baseTitle "a.txt" shows as "*a.txt" while dirty; a char plus a String concatenates
    // into a String.
    this.setTitle( dirty ? '*' + this.baseTitle : this.baseTitle );
    this.setModified( dirty );
  }
}
