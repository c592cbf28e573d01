/*
 * Compares two file sources as text, optionally with an UnsavedChangesController that tracks the
 * one side backed by a document. createRefreshTask creates that controller when useHistory is set,
 * and CompareEditor hands it to the toolbar as the save action. The controller's state drives
 * getCloseRisk, which runOnUi consults before any recompare or close runs. compareDocuments builds
 * a FileComparePair and shows it through applyComparison. It then gives the editable side's pane,
 * document and line separator to the controller, and queues a warning for mixed line endings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileCompareEditor extends CompareEditor {

  /**
   * Fixed at construction; read only when createRefreshTask decides whether a controller exists.
   */
  private final boolean                  useHistory;

  /**
   * Null until createRefreshTask runs, and it stays null when useHistory is false; each use checks
   * for null, so without a controller the close risk is OK.
   */
  private UnsavedChangesController historyLog;
  /**
   * Parent for the first FileComparePair only; compareDocuments clears it after one use, so later
   * comparisons use getRepository().
   */
  private DialogParent dialogParent;

  public FileCompareEditor( @NotNull FrameManager frameManager, String title,
                            CompareSource source1, CompareSource source2,
                            DialogParent initialDocument, boolean useHistory,
                            @NotNull CompareEditorSettings colorScheme,
                            @NotNull CompareActions actions,
                            @NotNull KeyStrokeMapping settings, EventBus settingsRegistry,
                            @NotNull BinaryFileDetector document,
                            WindowStateProvider preferences,
                            @NotNull Settings resources, @NotNull DiffPanelProvider comparator ) {
    // Passes title as the base title and an empty title suffix, so HTML export names carry no
    // prefix.
    super( source1, source2, title, "", document, colorScheme, actions, settings,
           settingsRegistry, frameManager, preferences, resources, comparator );
    if( frameManager == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else if( colorScheme == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "6" } ) );
    } else if( actions == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "7" } ) );
    } else if( settings == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "8" } ) );
    } else if( document == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "10" } ) );
    } else if( resources == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "12" } ) );
    } else if( comparator == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "13" } ) );
    } else {
      this.dialogParent = initialDocument;
      this.useHistory = useHistory;
      this.ensureInitialized();
    }
  }

  @Override
  protected UiAction createRefreshTask() {
    this.historyLog = this.useHistory ? new UnsavedChangesController( this, this
      .getRepository() ) : null;
    return this.historyLog;
  }

  @NotNull
  @Override
  protected CommandStatus getCloseRisk() {
    // No controller, or one reporting isIncomplete, means nothing to lose, so the result is OK.
    if( this.historyLog != null && !this.historyLog.isIncomplete() ) {
      CommandStatus result;
      // A save in progress outranks unsaved changes.
      if( this.historyLog.isSaving() ) {
        result = CommandStatus.RUNNING_COMMAND;
        if( result == null ) {
          throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
        } else {
          return result;
        }
      } else {
        result = this.historyLog.isDirty() ? CommandStatus.UNSAVED_CHANGES : CommandStatus.OK;
        if( result == null ) {
          throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
        } else {
          return result;
        }
      }
    } else {
      CommandStatus result = CommandStatus.OK;
      if( result == null ) {
        throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
      } else {
        return result;
      }
    }
  }

  @Override
  protected void runOnUi( @NotNull Runnable runnable ) {
    if( runnable == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else {
      CommandStatus status = this.getCloseRisk();
      if( status == CommandStatus.OK ) {
        runnable.run();
      } else if( status == CommandStatus.UNSAVED_CHANGES ) {
        this.historyLog.promptSave( runnable );
      }
    }
  }

  @Override
  protected boolean compareDocuments( @NotNull CompareSource leftSource,
                                      @NotNull CompareSource rightSource,
                                      @Nullable BinaryFileDetector document,
                                      @NotNull ScrollMode scrollMode ) {
    if( leftSource == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else if( rightSource == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "1" } ) );
    } else if( scrollMode == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "3" } ) );
    } else {
      // The parent is the one-shot dialogParent on the first call and getRepository() afterwards.
      FileComparePair pair = FileComparePair.create( leftSource.getTextContents(),
                                                     rightSource.getTextContents(),
                                                     leftSource.getLineEndings(),
                                                     rightSource.getLineEndings(), document,
                                                     this.dialogParent != null ? this
                                                       .dialogParent : this.getRepository() );
      this.dialogParent = null;
      ComparedFile left = pair.getFirst();
      ComparedFile right = pair.getSecond();
      if( !left.isBinary() && !right.isBinary() ) {
        boolean leftLoaded = leftSource.getDocument() != null;
        boolean rightLoaded = rightSource.getDocument() != null;
        // At most one side may be backed by a document; applyToViews relies on that when it picks
        // a side.
        Assertions.check( !leftLoaded || !rightLoaded );
        this.applyToViews( left, leftSource, leftLoaded, right, rightSource, rightLoaded,
                           scrollMode );
        // Only the document-backed side is checked, so a MIXED left side without a left document
        // raises no warning.
        boolean leftMixed = leftLoaded && left.getEncoding() == LineEnding.MIXED;
        boolean rightMixed = rightLoaded && right.getEncoding() == LineEnding.MIXED;
        if( leftMixed || rightMixed ) {
          // Queued through UiThread.asyncExecUnless, with this editor as the second argument,
          // rather than shown during the comparison.
          UiThread.asyncExecUnless( () -> MessageDialog.showWarning( this
            .getTitleText(),
                                                                     "The file contains mixed (inconsistent) line-endings.",
                                                                     "If these line-endings are intentionally mixed, be sure to not overwrite them while saving this file.",
                                                                     false, this.getRepository() )
            .show( OptionHandler.DUMMY ), this );
        }
        return false;
      } else {
        // Binary content: both sides are shown without selection, and the controller gets no
        // source.
        this.applyToViews( left, leftSource, false, right, rightSource, false, scrollMode );
        return true;
      }
    }
  }

  private void applyToViews( ComparedFile left, @NotNull CompareSource leftSource, boolean leftLoaded,
                             ComparedFile right, @NotNull CompareSource rightSource, boolean rightLoaded,
                             @NotNull ScrollMode scrollMode ) {
    if( leftSource == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "1" } ) );
    } else if( rightSource == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "4" } ) );
    } else if( scrollMode == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "6" } ) );
    } else {
      // Fetched first, so a missing merge view fails with getMergeView's IllegalStateException
      // before applyComparison runs.
      AbstractPanel vs = this.getMergeView();
      this.applyComparison( left, leftLoaded, right, rightLoaded, scrollMode );
      VersionSource source;
      LinesHolder lines;
      Exporter document;
      LineSeparatorProvider sep;
      // Left is checked first; with neither side loaded, all four values are null and those nulls
      // are what the controller receives.
      if( leftLoaded ) {
        source = vs.getLeftPane();
        lines = vs.getLeftPaneProvider();
        document = leftSource.getDocument();
        sep = pickSource( left.getEncoding(), leftSource );
      } else if( rightLoaded ) {
        source = vs.getRightPane();
        lines = vs.getRightPaneProvider();
        document = rightSource.getDocument();
        sep = pickSource( right.getEncoding(), rightSource );
      } else {
        source = null;
        lines = null;
        document = null;
        sep = null;
      }
      // Skipped when useHistory is false, since then no controller exists.
      if( this.historyLog != null ) {
        this.historyLog.setSource( source, lines, document, sep );
      }
    }
  }

  /**
   * Returns the detected ending when it has its own separator (getLineSeparator() non-null);
   * otherwise the source's text contents act as the separator provider.
   */
  private static LineSeparatorProvider pickSource( @NotNull LineEnding lineEnding, @NotNull CompareSource source ) {
    if( lineEnding == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else if( source == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "1" } ) );
    } else {
      return lineEnding.getLineSeparator() != null ? lineEnding : source.getTextContents();
    }
  }
}
