package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads files of a Mercurial revision through {@link CatCommand}: whether a file exists in the
 * revision, and its content.
 */
public class RevisionReader {
  private final CatCommand cat;

  public RevisionReader(@NotNull CatCommand cat) {
    this.cat = cat;
  }

  /**
   * Whether the revision has the file; the content read for this is thrown away.
   */
  public boolean exists(@NotNull UnixPath file, @NotNull TextSource2 revision) throws NorteRexException {
    return cat.cat(file, revision, OutputStream.nullOutputStream(), CommandListener.logging, CancelToken.NEVER);
  }

  /**
   * Writes the content of the file at the revision to out; a file missing in the revision writes
   * nothing.
   */
  public void write(@NotNull UnixPath file, @NotNull TextSource2 revision, @NotNull OutputStream out) throws NorteRexException {
    cat.cat(file, revision, out, CommandListener.logging, CancelToken.NEVER);
  }
}
