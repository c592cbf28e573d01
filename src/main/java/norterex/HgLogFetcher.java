package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements fetching history information from Mercurial.
 */
public class HgLogFetcher {
  /** Repository whose history is fetched. */ private final HgRepository repository;

  public HgLogFetcher(@NotNull HgRepository repository) {
    this.repository = repository;
  }

  @NotNull
  protected HgRepository getRepository() {
    return repository;
  }

  /**
   * Fetches log information for a range of local revisions specified by minimum and maximum revision number.
   * Only revision information is available in the given log entries, no file-specific information is returned.
   *
   * @param minRevision Minimum revision number to fetch.
   * @param maxRevision Maximum revision number to fetch. Negative values are treated as 0.
   */
  public void fetchRange(int minRevision, int maxRevision, final LogEntryHandler logHandler, ProgressMonitor progressMonitor, CancelToken cancelToken) {
    // Only the upper bound is clamped; a negative minimum goes into the range unchanged.
    if (maxRevision < 0) maxRevision = 0;
    HgCommand cmd = new HgCommand("log", getRepository().getState());
    cmd.addArg("--debug");
    cmd.addOption("--style", BranchRef.getStyleFile().getAbsolutePath());
    cmd.addOption("--rev", minRevision + ":" + maxRevision);
    cmd.addOption("--config", "defaults.log=");

    cmd.execute(new StreamConsumer() {
      public void run(DelimitedReader reader) throws IOException, NorteRexException {
        // Records from the style file are NUL-delimited, so the delimiter must be set before
        // anything is read.
        reader.setDelimiter('\0');
        boolean stopped = false;
        // Output that does not start with this marker is ignored and the handler is never called.
        if (!reader.matches("[)]bYQHP.&?C.G-J7NCE", true)) return;

        while (reader.matches("commit", true)) {
          BranchRef commit = BranchRef.parse(reader);

          List<LogParent> parents = new ArrayList<LogParent>();

          TextSource2 p1 = commit.getParent1();
          TextSource2 p2 = commit.getParent2();
          if (p1 != null) parents.add(new LogParent(p1, commit.getParent1Index()));
          if (p2 != null) parents.add(new LogParent(p2, commit.getParent2Index()));

          // After the handler asks to stop, the remaining records are still parsed to drain the
          // output, but no more entries are delivered.
          if (!stopped) {
            LogEntry entry = new LogEntry(UnixPath.ROOT, parents, null, commit, null);
            stopped = !logHandler.handleLogEntry(entry);
          }
        }
      }
    });
  }


  /**
   * Fetches log information for a single file or directory.
   *
   * @param fileSpec The repository path to fetch history for.
   * @param revision The revision to start searching for history at.
   * @throws NorteRexException If the given file is not found in the repository in the given revision.
   */
  public void fetchFile(@NotNull UnixPath fileSpec, @Nullable TextSource2 revision, @NotNull final LogEntryHandler logHandler,
          ProgressMonitor progressMonitor, CancelToken cancelToken) throws NorteRexException {
    if (revision == null) revision = getRepository().requireHeadRevision();
    // The path must exist at the starting revision; otherwise an exception is thrown before any
    // history is read.
    if (FileKindQuery.getFileKind(getRepository().getState(), revision, fileSpec) != LookupResult.FILE) {
      throw new NorteRexException("File " + fileSpec + " not found in repository.");
    }
    LogPathQuery.readLogPath(getRepository().getState(), fileSpec, revision, new LogEntryHandler2() {
      public boolean handleLogEntry(@NotNull LogEntry logEntry, @NotNull UnixPath logPath) throws NorteRexException {
        // Cancellation is checked before each entry, and the cancel token may be null here.
        if (cancelToken != null && cancelToken.isCancelled()) return false;
        return logHandler.handleLogEntry(logEntry);
      }
    });
  }


  /**
   * Traverses the history of a single file or directory showing intermediate progress.
   *
   * @param fileSpec        The file to get the history for.
   * @param revision        The revision to start searching for history at.
   * @param logHandler      Will be called once per history entry.
   * @param progressMonitor Is called regularly to provide progress information.
   * @param cancelToken     A cancel token to abort the operation.
   */
  public void fetchFileWithProgress(@NotNull UnixPath fileSpec, @Nullable TextSource2 revision, @NotNull final LogEntryHandler logHandler,
          ProgressMonitor progressMonitor, CancelToken cancelToken) throws NorteRexException {
    if (revision == null) revision = getRepository().requireHeadRevision();
    LogPathQuery.readLogPath(getRepository().getState(), fileSpec, revision, new LogEntryHandler2() {
      public boolean handleLogEntry(@NotNull LogEntry logEntry, @NotNull UnixPath logPath) throws NorteRexException {
        progressMonitor.setText("Processing revision " + logEntry.getRevisionNumber() + "...");
        // Unlike fetchFile, the handler's return value is ignored, so only cancellation stops the
        // walk; both the progress monitor and the cancel token must be non-null.
        logHandler.handleLogEntry(logEntry);
        return !cancelToken.isCancelled();
      }
    });
  }
}
