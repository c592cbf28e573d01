/*
 * Aggregates the per-root settings in five parts, each created by its getter on first access and
 * persisted under its own key. The keys differ from the field names: repositorySettings is stored
 * as "log", a LogSettings as "merge" and a MoveDetectionSettings as "commit". getRootSettings goes
 * through the same RepositorySettings as getLog, so both views share one object. Parts never
 * accessed stay null and are written as null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RootConfig
implements Persistable
{
  private RepositorySettings repositorySettings;
  private PullSettings pull;
  private PushSettings push;
  private LogSettings merge;
  private MoveDetectionSettings commit;

  /**
   * Returns the RepositorySettings object typed as ItemSource, creating it on first use.
   */
  @NotNull
  public ItemSource getLog()
  {
    if (repositorySettings == null) {
      repositorySettings = new RepositorySettings();
    }
    RepositorySettings settings = repositorySettings;
    if (settings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return settings;
  }

  /**
   * Creates the repository settings if needed and returns their lazily created root settings, so
   * this is the same object persisted under "log" then "rootSettings".
   */
  @NotNull
  public LogRootSettings getRootSettings() {
    if (repositorySettings == null) {
      repositorySettings = new RepositorySettings();
    }
    LogRootSettings rootSettings = repositorySettings.getRootSettings();
    if (rootSettings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return rootSettings;
  }

  @NotNull
  public PullSettings getPull() {
    if (pull == null) {
      pull = new PullSettings();
    }
    PullSettings settings = pull;
    if (settings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return settings;
  }

  @NotNull
  public PushSettings getPush() {
    if (push == null) {
      push = new PushSettings();
    }
    PushSettings settings = push;
    if (settings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return settings;
  }

  /**
   * Unlike the other getters this one is not annotated, but the lazy creation still keeps it
   * non-null.
   */
  public LogSettings getMerge() {
    if (merge == null) {
      merge = new LogSettings();
    }
    return merge;
  }

  /**
   * The MoveDetectionSettings object is exposed only as an OnOffState.
   */
  @NotNull
  public OnOffState getCommit() {
    if (commit == null) {
      commit = new MoveDetectionSettings();
    }
    MoveDetectionSettings settings = commit;
    if (settings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return settings;
  }

  @Override
  public void writeTo(@NotNull ValueWriter paramValueWriter)
    throws DataException
  {
    if (paramValueWriter == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    // Writes raw fields, so a part whose getter was never called is written as null.
    paramValueWriter.putPersistable("log", repositorySettings);
    paramValueWriter.putPersistable("pull", pull);
    paramValueWriter.putPersistable("push", push);
    paramValueWriter.putPersistable("merge", merge);
    paramValueWriter.putPersistable("commit", commit);
  }

  @Override
  public void readFrom(@NotNull ValueReader paramValueReader)
    throws DataException
  {
    if (paramValueReader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    // Each part uses its current object as the fallback, and the cast requires the reader to
    // return the matching type.
    repositorySettings = ((RepositorySettings)paramValueReader.getPersistable("log", repositorySettings));
    pull = ((PullSettings)paramValueReader.getPersistable("pull", pull));
    push = ((PushSettings)paramValueReader.getPersistable("push", push));
    merge = ((LogSettings)paramValueReader.getPersistable("merge", merge));
    commit = ((MoveDetectionSettings)paramValueReader.getPersistable("commit", commit));
  }
}
