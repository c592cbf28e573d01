/*
 * Groups the per-repository settings sections (database cleanup, log, merge, pull, push, commit
 * notes, journal) and persists them as named sub-sections. Each section getter creates its section
 * on first use. writeTo and readFrom map each field to a fixed key. readFrom passes the current
 * section as the default, so a key absent from the stored data leaves that section as it was. The
 * pull section can also be filled from data stored under "fetch".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositorySettings3 implements Persistable {

  private LastOkTimeSettings databaseCleanupSettings;
  private TreeSettings logSettings;
  private RepositoryMergeSettings mergeSettings;
  private MergeTypeSettings pullSettings;
  private Revision pushSettings;
  private CommitNotesSettings commitNotesSettings;
  private RefHistory journalSettings;

  @NotNull
  public MergeTypeSettings getPullSettings() {
    // Lazy creation: the first call stores a new empty section, and later calls return that same
    // instance. Changes made through it are therefore what writeTo saves.
    if (this.pullSettings == null) {
      this.pullSettings = new MergeTypeSettings();
    }

    MergeTypeSettings pullSettings = this.pullSettings;
    if (pullSettings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return pullSettings;
    }
  }

  /**
   * Callers only see the section as ActionSource, though it is stored as RepositoryMergeSettings.
   */
  @NotNull
  public ActionSource getMergeSettings() {
    if (this.mergeSettings == null) {
      this.mergeSettings = new RepositoryMergeSettings();
    }

    RepositoryMergeSettings mergeSettings = this.mergeSettings;
    if (mergeSettings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return mergeSettings;
    }
  }

  @NotNull
  public Revision getPushSettings() {
    if (this.pushSettings == null) {
      this.pushSettings = new Revision();
    }

    Revision pushSettings = this.pushSettings;
    if (pushSettings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return pushSettings;
    }
  }

  @NotNull
  public LastOkTimeSettings getDatabaseCleanupSettings() {
    if (this.databaseCleanupSettings == null) {
      this.databaseCleanupSettings = new LastOkTimeSettings();
    }

    LastOkTimeSettings databaseCleanupSettings = this.databaseCleanupSettings;
    if (databaseCleanupSettings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return databaseCleanupSettings;
    }
  }

  @NotNull
  public TreeSettings getLogSettings() {
    if (this.logSettings == null) {
      this.logSettings = new TreeSettings();
    }

    TreeSettings logSettings = this.logSettings;
    if (logSettings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return logSettings;
    }
  }

  @NotNull
  public LogRootSettings getLogOptions() {
    // Goes through getLogSettings, so it creates the log section if needed. Only the root settings
    // object returned by TreeSettings is checked for null here.
    LogRootSettings logRootSettings = this.getLogSettings().getRootSettings();
    if (logRootSettings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return logRootSettings;
    }
  }

  @NotNull
  public CommitNotesSettings getCommitNotesSettings() {
    if (this.commitNotesSettings == null) {
      this.commitNotesSettings = new CommitNotesSettings();
    }

    CommitNotesSettings commitNotesSettings = this.commitNotesSettings;
    if (commitNotesSettings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return commitNotesSettings;
    }
  }

  @NotNull
  public synchronized RefHistory getJournalSettings() {
    if (this.journalSettings == null) {
      this.journalSettings = new RefHistory();
    }

    RefHistory journalSettings = this.journalSettings;
    if (journalSettings == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return journalSettings;
    }
  }

  @Override
  public synchronized void writeTo(@NotNull ValueWriter writer) throws DataException {
    if (writer == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Fields are written directly rather than through the getters, so a section that was never
      // requested or read is passed as null. These key names must match the ones used in readFrom.
      writer.putPersistable("databaseCleanup", this.databaseCleanupSettings);
      writer.putPersistable("log", this.logSettings);
      writer.putPersistable("merge", this.mergeSettings);
      writer.putPersistable("pull", this.pullSettings);
      writer.putPersistable("push", this.pushSettings);
      writer.putPersistable("commitNotes", this.commitNotesSettings);
      writer.putPersistable("journal", this.journalSettings);
    }
  }

  @Override
  public synchronized void readFrom(@NotNull ValueReader reader) throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    this.databaseCleanupSettings = (LastOkTimeSettings) reader
        .getPersistable("databaseCleanup", this.databaseCleanupSettings);
    this.logSettings = (TreeSettings) reader.getPersistable("log", this.logSettings);
    this.mergeSettings = (RepositoryMergeSettings) reader.getPersistable("merge", this.mergeSettings);
    // "fetch" is read first, with the current section as its fallback. That result then becomes
    // the fallback for "pull". With neither key stored, the current section is kept.
    this.pullSettings = (MergeTypeSettings) reader.getPersistable("pull", reader
            .getPersistable("fetch",
                this.pullSettings));
    this.pushSettings = (Revision) reader.getPersistable("push", this.pushSettings);
    this.commitNotesSettings = (CommitNotesSettings) reader
        .getPersistable("commitNotes", this.commitNotesSettings);
    this.journalSettings = (RefHistory) reader.getPersistable("journal", this.journalSettings);
  }


}
