/*
 * Coordinates comparisons and conflict solving for a repository and opens the Index Editor. Most
 * collaborators are passed on to CompareCoordinator, and the ones the Index Editor needs are kept
 * here. createIndexEditor checks that all three files are text and builds the three-way diff model
 * on the calling thread. It then returns an EdtResult whose runInEdt builds and shows the
 * IndexEditorView. Overridden hooks supply a StageConflictPrompt as resolver, rewrap compare
 * sources as RevisionFile, and add Git executable variables to the environment.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import com.miratra.norterex.ActionProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryIndexes extends CompareCoordinator implements IndexStore
{
  /**
   * Merge settings and the compare and conflict solver options are read from appContext once,
   * here. currentIndexSource and indexSource go only to the superclass.
   */
  public RepositoryIndexes(
    @NotNull AppContext3 appContext,
    @NotNull ProjectDataSource project,
    @NotNull ActionProvider application,
    @NotNull EventBus eventBus,
    @NotNull FrameManager frameManager,
    ItemFactory currentIndexSource,
    @NotNull BinaryFileDetector binaryFileDetector,
    @NotNull DiffPanelProvider diffPanelProvider,
    @NotNull UiContext uiContext,
    @NotNull ToolRegistry toolRegistry,
    @NotNull GitSettings2 gitSettings,
    @NotNull SuppressionStore suppressionHandler,
    Map indexSource )
  {
    super(
      project,
      application,
      new ConflictMarkers(),
      eventBus,
      frameManager,
      currentIndexSource,
      binaryFileDetector,
      appContext.getRepositoryOptions().getCompareOptions(),
      appContext.getRepositoryOptions().getConflictSolverOptions(),
      toolRegistry,
      appContext.getMergeSettings(),
      appContext.getSettingsHolder(),
      uiContext,
      suppressionHandler,
      diffPanelProvider,
      indexSource );

    this.project = project;
    this.gitSettings = gitSettings;
    this.mergeSettings = appContext.getMergeSettings();
    this.uiContext = uiContext;
    this.application = application;
    this.eventBus = eventBus;
    this.frameManager = frameManager;
    this.diffPanelProvider = diffPanelProvider;
    this.binaryFileDetector = binaryFileDetector;
  }

  /**
   * Each call returns a new StageConflictPrompt bound to the given repository and listener.
   */
  @Override
  protected ConflictTaskRunner createResolver( Changeset repository, CommandHost statusListener )
  {
    return new StageConflictPrompt( repository, statusListener );
  }

  /**
   * Copies the source's name, working file, short name, text contents, content source and
   * repository into a RevisionFile, with regions as its document filter. createWithContent uses
   * the working file for both file and working file, so the source's getFile value is not carried
   * over.
   */
  @Override
  protected CompareSource wrapWithRevision( @NotNull CompareSource source, @NotNull Exporter regions )
  {
    return RevisionFile.createWithContent(
      source.getDisplayName(),
      source.getWorkingFile(),
      source.getShortName(),
      regions,
      source.getTextContents(),
      source.getLineEndings(),
      source.getRepository() );
  }

  /**
   * Runs the base setup first, then adds entries for the Git executable only when one is
   * configured.
   */
  @Override
  protected void applyEnvironment( Map environment )
  {
    super.applyEnvironment( environment );

    final File gitExe = gitSettings.getGitExe();
    if ( gitExe != null )
      GitExecutable.applyEnvironment( gitExe, environment );
  }

  @Override
  @NotNull
  public EdtResult createIndexEditor( @NotNull Changeset changeset,
                                             @NotNull String title,
                                             @NotNull File stageFile,
                                             @NotNull File workingTreeFile,
                                             @NotNull File conflictName,
                                             @NotNull RepositoryCache2 stageCache,
                                             @NotNull RepositoryCache2 supplier2,
                                             @NotNull RepositoryCache2 supplier3,
                                             @Nullable LinePair resolution,
                                             @NotNull SolverLauncher statusListener ) throws NorteRexException
  {
    final ThreeWayData diff;

    try
    {
      // All three files are checked as text before the diff model is built. An IOException from
      // any step becomes a NorteRexException naming conflictName.
      binaryFileDetector.assertTextFile( stageFile, stageCache );
      binaryFileDetector.assertTextFile( workingTreeFile, supplier2 );
      binaryFileDetector.assertTextFile( conflictName, supplier3 );

      // The model is built before the EDT task is returned, so read failures reach the caller as
      // NorteRexException instead of occurring inside runInEdt.
      diff = IndexEditorView.createDiffModel( stageFile, workingTreeFile, conflictName, stageCache, supplier2, supplier3 );
    }
    catch ( IOException e )
    {
      throw new NorteRexException( "Could not open the Index Editor for file '" + conflictName + "'.", e );
    }

    // Every runInEdt call creates and shows a new view. A changeset named "foo" gives the window
    // title "foo - Index Editor". stageCache is used only for the checks and the diff model above,
    // not by the view.
    return new EdtResult()
    {
      @Override
      public void runInEdt( @NotNull DialogParent parent )
      {
        new IndexEditorView(
          frameManager,
          resolution,
          title,
          changeset.getName() + " - Index Editor",
          eventBus,
          mergeSettings,
          project.getEditorActions(),
          application.getCompareActions(),
          uiContext.getIndexEditorFrame(),
          diff,
          supplier2,
          supplier3,
          statusListener,
          diffPanelProvider,
          uiContext.getStatusSource() ).show();
      }
    };
  }

  private final ActionProvider application;
  private final ProjectDataSource project;
  private final UiContext uiContext;
  private final MergeSettings mergeSettings;
  private final GitSettings2 gitSettings;
  private final EventBus eventBus;
  private final FrameManager frameManager;
  private final DiffPanelProvider diffPanelProvider;
  private final BinaryFileDetector binaryFileDetector;
}
