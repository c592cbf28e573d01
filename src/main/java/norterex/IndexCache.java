package norterex;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCache;
import org.jetbrains.annotations.NotNull;

/**
 * Abstracts read access to a Git index file. The index is lazily reread after it has been invalidated.
 *
 * @see DirCacheIndex
 */
public class IndexCache {

  private static final Logger2 log = LoggerFactory.getLogger("norterex.index");

  @NotNull
  public static IndexCache open(@NotNull File indexFile, @NotNull org.eclipse.jgit.util.FS fs) {
    return new IndexCache(indexFile, fs);
  }

  private final File indexFile;

  private final org.eclipse.jgit.util.FS fs;

  private DirCacheIndex index;

  public IndexCache(File indexFile, org.eclipse.jgit.util.FS fs) {
    this.indexFile = indexFile;
    this.fs = fs;
  }

  public File getIndexFile() {
    return indexFile;
  }

  @SuppressWarnings("UnusedDeclaration")
  @NotNull
  public synchronized DirCacheIndex getIndex() {
    // The index is read lazily on first access after construction or discard. Synchronization
    // makes sure only one read runs at a time.
    if (index == null) {
      readIndex();
    }
    return index;
  }

  /**
   * Invalidates this index. It will be reread when accessed again.
   */
  public synchronized void invalidate() {
    discard();
  }

  /**
   * Drops the parsed index; the file is read again on the next getIndex call.
   */
  public synchronized void discard() {
    index = null;
  }

  @SneakyThrows
  private void readIndex() {
    // A fresh DirCache is built on every read, so entries handed out earlier stay tied to the old
    // snapshot.
    DirCache dirCache = new DirCache(indexFile, fs);
    try {
      dirCache.read();
    } catch (IOException e) {
      throw new NorteRexException(e);
    }
    index = new DirCacheIndex(dirCache);
  }

}
