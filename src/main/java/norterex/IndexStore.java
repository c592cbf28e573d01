/*
 * Declares how an Index Editor is prepared for a staged file, its working tree copy and a third
 * file. Each of the three files is paired with its own RepositoryCache2, which supplies that
 * file's charset and line separator. The returned EdtResult carries the work that must run on the
 * UI thread.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends ItemFactory, so an index store can also be handed wherever an ItemFactory is expected.
 */
public interface IndexStore extends ItemFactory
{
  /**
   * Implementations may return null, so callers must check. Throws NorteRexException when the
   * editor cannot be prepared.
   */
  @Nullable
  public EdtResult createIndexEditor( @NotNull Changeset repository,
                                             @NotNull String title,
                                             @NotNull File stageFile,
                                             @NotNull File workingTreeFile,
                                             @NotNull File conflictName,
                                             @NotNull RepositoryCache2 stageCache,
                                             @NotNull RepositoryCache2 supplier2,
                                             @NotNull RepositoryCache2 supplier3,
                                             @Nullable LinePair resolution,
                                             @NotNull SolverLauncher statusListener ) throws NorteRexException;
}
