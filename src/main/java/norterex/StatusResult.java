package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the file states reported by 'hg status' for a revision or a revision range.
 */
public class StatusResult {
  @NotNull
  private final Map<UnixPath, FileState> states;
  @NotNull
  private final Map<UnixPath, UnixPath> copySources;


  /**
   * Builds a new status report.
   */
  public static StatusResult load(@NotNull TextSource2 toRevision, @Nullable TextSource2 fromRevision, boolean detectCopies, boolean showAll, @NotNull ChannelHandler cmdChannel) {
    HgCommand cmd = new HgCommand("status", cmdChannel);
    if (showAll) cmd.addArg("--all");
    if (detectCopies) cmd.addArg("--copies");
    // With a start revision the status covers the range; without one it shows only the changes
    // made by that single revision.
    if (fromRevision != null) {
      cmd.addArg("--rev");
      cmd.addArg(fromRevision.getValue() + ":" + toRevision.getValue());
    } else {
      cmd.addArg("--change");
      cmd.addArg(toRevision.getValue());
    }

    return (StatusResult) cmd.query(new StreamFunction() {
      public StatusResult run(DelimitedReader reader) throws IOException {
        Map<UnixPath, FileState> states = new HashMap<UnixPath, FileState>();
        Map<UnixPath, UnixPath> copySources = new HashMap<UnixPath, UnixPath>();
        UnixPath other = null;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
          // Each line must have a status character, a space, then the path; a line shorter than
          // two characters throws StringIndexOutOfBoundsException.
          char c = line.charAt(0);
          if (line.charAt(1) != ' ')
            throw new IOException("Unexpected output received from 'hg status'.");

          UnixPath filename = UnixPath.fromString(line.substring(2).replace(File.separatorChar, '/'));
          // A line starting with a space names the copy source of the file on the line before it,
          // so that file is re-marked as Copied. A source line with nothing before it fails the
          // check.
          if (c == ' ') {
            Assertions.check(other != null);
            states.put(other, FileState.Copied);
            copySources.put(other, filename);
            continue;
          }

          other = filename;
          FileState state;
          if (c == 'M') {
            state = FileState.Modified;
          } else if (c == 'A') {
            state = FileState.Added;
          } else if (c == 'R') {
            state = FileState.Removed;
          } else if (c == 'C') {
            state = FileState.Clean;
          } else {
            // Any status code other than M, A, R, C or a space is rejected.
            throw new RegistrationException(String.valueOf(c));
          }
          states.put(filename, state);
        }

        // A copy whose source was removed is reported as a rename; the removed source is dropped.
        for (UnixPath from : new HashSet<UnixPath>(states.keySet())) {
          if (states.get(from) != FileState.Copied) continue;

          other = copySources.get(from);
          if (other == null || states.get(other) != FileState.Removed) continue;

          states.put(from, FileState.Renamed);
          // The copy source stays in copySources, so getCopySource still works for renamed files.
          states.remove(other);
        }

        return new StatusResult(states, copySources);
      }
    });
  }

  private StatusResult(@NotNull Map<UnixPath, FileState> states, @NotNull Map<UnixPath, UnixPath> copySources) {
    this.states = states;
    this.copySources = copySources;
  }


  /**
   * Returns a set of all file paths with a known state.
   */
  @NotNull
  public Set<UnixPath> getFiles() {
    return Collections.unmodifiableSet(states.keySet());
  }


  /**
   * Returns the file state known for the given repository relative path.
   *
   * @return The stored state or null if no information is available.
   * @see #getFiles()
   */
  @Nullable
  public FileState getState(@NotNull UnixPath path) {
    return states.get(path);
  }


  /**
   * If the given target is a copy, returns the source path from where the file was copied or renamed.
   * If no such information is available the method returns null.
   *
   * @return The source path of the copy or null if the file wasn't copied at all.
   */
  @Nullable
  public UnixPath getCopySource(@NotNull UnixPath target) {
    return copySources.get(target);
  }
}
