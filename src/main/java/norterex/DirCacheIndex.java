package norterex;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides read access to a JGit {@link org.eclipse.jgit.dircache.DirCache index}.
 *
 * @see IndexCache
 */
public class DirCacheIndex {

  /**
   * Finds an entry by path, trying each byte encoding of the path.
   *
   * @return the entry index or -1 if there is no such entry
   *
   * @throws NorteRexException if more than one encoding of the path is found in the index
   */
  @SneakyThrows
  public static int findEntryIndex(@NotNull DirCache cache, UnixPath pathInIndex) {
    // One path can be stored under several byte encodings; each variant is looked up, and at most
    // one of them may match.
    byte[][] paths = Utf8Paths.toBytesVariants(pathInIndex.withoutLeadingSlash(), true);
    int entryIndex = -1;
    for (byte[] path : paths) {
      int foundEntryIndex = cache.findEntry(path, path.length);
      if (foundEntryIndex >= 0) {
        // A second match means two encodings are both in the index, so picking one would be
        // arbitrary.
        if (entryIndex >= 0) {
          throw new NorteRexException("Ambiguous path '" + pathInIndex + "' found in .git/index.");
        }
        entryIndex = foundEntryIndex;
      }
    }
    return entryIndex;
  }

  @NotNull
  public static DirCacheIndex wrap(@NotNull DirCache dirCache) {
    return new DirCacheIndex(dirCache);
  }

  private final DirCache cache;

  DirCacheIndex(DirCache cache) {
    this.cache = cache;
  }

  /**
   * Returns all index entries within the given directory.
   */
  public synchronized DirCacheEntry[] getEntries(@NotNull UnixPath pathInWorkTree) {
    // The leading slash is removed because index paths are relative to the work tree root.
    return cache.getEntriesWithin(pathInWorkTree.withoutLeadingSlash());
  }

  /**
   * Returns the index entry of the given file.
   *
   * @param stage
   *          the stage to match or {@code null} to accept any stage
   *
   * @return the index entry or {@code null} if there is no entry for the path with a matching stage
   */
  @Nullable
  public synchronized DirCacheEntry getEntry(@NotNull UnixPath pathInWorkTree, @Nullable MergeStage stage) {
    int index = findEntryIndex(cache, pathInWorkTree);
    if (index < 0) {
      return null;
    }
    // Entries for the same path with different stages sit next to each other; nextEntry gives the
    // end of that run.
    int limit = cache.nextEntry(index);
    for (int i = index; i < limit; ++i) {
      DirCacheEntry entry = cache.getEntry(i);
      if (stage == null || entry.getStage() == stage.getNumber()) {
        // Returns the internal instance, not a copy.
        return entry;
      }
    }
    return null;
  }

  /**
   * Returns {@code true} if this index has any conflict entries.
   */
  public synchronized boolean hasConflicts() {
    for (int i = 0; i < cache.getEntryCount(); i++) {
      DirCacheEntry entry = cache.getEntry(i);
      // Stage 0 marks a merged entry, and stages 1 to 3 are conflict sides.
      if (entry.getStage() > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the wrapped cache.
   */
  @SuppressWarnings("UnusedDeclaration")
  public DirCache getCache() {
    return cache;
  }
}
