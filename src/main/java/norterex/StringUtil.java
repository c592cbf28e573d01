/*
 * Base class for a string value per directory, which subclasses produce through loadValue. Values
 * are cached in one static map keyed by directory and shared by all instances of all subclasses.
 * getValue(true) checks the map first; on a miss, or with false, it calls loadValue, stores a
 * non-null result, or drops the entry on null. clearCache empties the map for everyone. Static
 * helpers compare dotted version strings segment by segment, and wrap adapts a CancelToken to a
 * Stoppable.
 */
package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StringUtil
{

  private static final Logger2 executable = LoggerFactory.getLogger("norterex.executable");
  /**
   * A raw HashMap guarded by synchronizing on itself. HashMap accepts a null key, so all instances
   * without a directory share a single entry.
   */
  private static final Map cache = new HashMap();
  private final File directory;
  private final TaskContext repository;

  public static void clearCache()
  {
    cache.clear();
  }

  /**
   * Returns the text, or an empty string for null.
   */
  @NotNull
  public static String notNull(@Nullable String s)
  {
    return s != null ? s : "";
  }

  public static boolean isVersionBefore(@Nullable String s, @NotNull String s1)
  {
    if (s1 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    return s != null && compareVersions(s, s1) < 0;
  }

  public static boolean isVersionAtLeast(@Nullable String s, @NotNull String s1)
  {
    if (s1 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    return s != null && compareVersions(s, s1) >= 0;
  }

  public static boolean isVersionAfter(@Nullable String s, @NotNull String s1)
  {
    if (s1 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    return s != null && compareVersions(s, s1) > 0;
  }

  @Nullable
  protected abstract String loadValue();

  protected StringUtil(@Nullable File directory, @NotNull TaskContext repository)
  {
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    this.directory = directory;
    this.repository = repository;
  }

  @Nullable
  public final File getDirectory()
  {
    return directory;
  }

  @NotNull
  public final TaskContext getRepository()
  {
    TaskContext repository = this.repository;
    if (repository == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return repository;
  }

  public final boolean hasDirectory()
  {
    return directory != null;
  }

  @Nullable
  public final String getCachedValue()
  {
    return getValue(true);
  }

  @Nullable
  public final synchronized String getValue(boolean readFromCacheIfPossible)
  {
    // The cache lock is released before loadValue runs, and getValue only locks its own instance.
    // Two instances for the same directory can therefore both load, and the later put wins.
    if (readFromCacheIfPossible) {
      String string;
      synchronized (cache) {
        string = (String)cache.get(directory);
        if (string != null)
          return string;
      }
    }
    String string = loadValue();
    synchronized (cache) {
      if (string != null) {
        cache.put(directory, string);
      } else {
        // A null load evicts any stale value. Without this, the next cached read would still
        // return the old string.
        cache.remove(directory);
        return null;
      }
    }
    return string;
  }

  @Nullable
  protected Stoppable wrap(@Nullable final CancelToken token)
  {
    // A null token gives null, not a Stoppable that never reports stopped.
    if (token == null)
      return null;
    return new Stoppable()
    {
      public boolean isStopped()
      {
        return token.isCancelled();
      }
    };
  }

  /**
   * Compares two version strings segment by segment.
   */
  private static int compareVersions(@NotNull String version1, @NotNull String version2)
  {
    if (version1 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (version2 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    int offset = 0;
    // Example, "1.10" against "1.9": the first segments "1" and "1" give 0 and offset moves to 2.
    // Then 10 against 9 is decided numerically, so "1.10" comes after "1.9", unlike a plain string
    // comparison.
    while (offset < version1.length() || offset < version2.length()) {
      int end1 = findSegmentEnd(version1, offset);
      int end2 = findSegmentEnd(version2, offset);
      Integer result = null;
      // When one string has run out, its end lies below offset. For "1.2" against "1.2.1" at
      // offset 4, end1 is 3 and end2 is 5, so parsing is skipped and the result comes from
      // compareInts(3, 5) below.
      if (end1 >= offset && end2 >= offset) {
        try {
          int int1 = Integer.parseInt(version1.substring(offset, end1));
          int int2 = Integer.parseInt(version2.substring(offset, end2));
          result = Comparisons.compareInts(int1, int2);
          if (result != 0)
            return result;
        }
        catch (NumberFormatException exc) {
          // Empty or non-digit segments, as in "1..2" or "2a", are logged and then compared
          // character by character in the block below.
          executable.error(exc.getMessage());
          // at least one segment does not consist of digits
        }
      }
      // compare segments lexicographically
      if (result == null) {
        // result is still null only when no numeric comparison happened. Equal parsed numbers
        // leave result at 0 and skip this block.
        for (int i = offset; i < Math.min(end1, end2); i++) {
          result = version1.charAt(i) - version2.charAt(i);
          if (result != 0)
            return result;
        }
        if (end1 != end2) {
          // Both segments start at offset, so once their shared characters match, comparing the
          // ends compares the segment lengths.
          return Comparisons.compareInts(end1, end2);
        }
      }
      offset = end1 + 1;
    }
    return 0;
  }

  private static int findSegmentEnd(@NotNull String version, int offset)
  {
    if (version == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    int end = version.indexOf('.', offset);
    if (end < 0)
      return version.length();
    return end;
  }

}
