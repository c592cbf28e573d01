package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Compare coordinator of the Mercurial views: compares, solves conflicts and launches external
 * tools for Mercurial repositories, the counterpart of {@link RepositoryIndexes} for Git.
 */
public class WorkingSet extends CompareCoordinator {

  public WorkingSet(@NotNull HgSettingsProvider settings,
                    @NotNull MercurialMarker actions,
                    @NotNull ProjectProvider project,
                    @NotNull EventBus eventBus,
                    @NotNull FrameManager frameManager,
                    ItemFactory currentSource,
                    @NotNull BinaryFileDetector binaryFileDetector,
                    @NotNull DiffPanelProvider diffPanelProvider,
                    @NotNull SaveableState uiState,
                    @NotNull ToolRegistry toolRegistry,
                    @NotNull SuppressionStore suppressionHandler) {
    // Mercurial writes the same conflict markers as Git; it sets no environment of its own for
    // the tools.
    super(actions,
          project,
          new ConflictMarkers(),
          eventBus,
          frameManager,
          currentSource,
          binaryFileDetector,
          settings.getFileCompareSettings(),
          settings.getConflictOptions(),
          toolRegistry,
          settings.getMergeSettings(),
          settings.getSettingsHolder(),
          uiState,
          suppressionHandler,
          diffPanelProvider,
          Collections.emptyMap());
  }

  /**
   * Mercurial has no staging step after a conflict is solved, so the task runs right away.
   */
  @Override
  protected ConflictTaskRunner createResolver(Changeset changeset, CommandHost commandHost) {
    return ConflictTaskRunner.IMMEDIATE;
  }

  @Override
  protected CompareSource wrapWithRevision(@NotNull CompareSource source, @NotNull Exporter regions) {
    // As for Git: the source's folder is passed as both file and working file, and the regions
    // replace any filter the source had.
    return RevisionFile.createWithContent(source.getDisplayName(),
                                          source.getWorkingFile(),
                                          source.getShortName(),
                                          regions,
                                          source.getTextContents(),
                                          source.getLineEndings(),
                                          source.getRepository());
  }
}
