/*
 * Helpers over collections of repository paths and changesets: resolving paths to files,
 * collecting root directories, and deriving file-name glob patterns that every changeset shares.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoFiles {
  public static List<File> resolveAll(Collection<UnixPath> input, RepositoryRoot root) {
    List result = new ArrayList();
    Iterator it = input.iterator();

    while(it.hasNext()) {
      UnixPath unixPath = (UnixPath)it.next();
      result.add(root.resolve(unixPath));
    }

    return result;
  }

  @NotNull
  public static Set directories(@NotNull Set roots) {
    HashSet result = new HashSet();
    Iterator it = roots.iterator();

    while(it.hasNext()) {
      RepositoryRoot root = (RepositoryRoot)it.next();
      result.add(root.getDirectory());
    }

    return result;
  }

  @Nullable
  public static String firstPattern(Collection files) {
    // Patterns keep the order of the dots, so the first one comes from the leftmost dot and is the
    // longest shared suffix; null when no suffix is shared.
    return (String)CollectionUtils.firstOrNull(toPatterns(files, false));
  }

  /**
   * Builds candidate patterns from the first changeset's file name and keeps only those that match
   * every later name. With withPath, the first name itself is also a candidate. An empty
   * collection gives an empty list.
   */
  public static List toPatterns(Collection files, boolean withPath) {
    List prefixes = new ArrayList();
    boolean first = true;

    Changeset dirtyFile;
    for(Iterator fileIt = files.iterator(); fileIt.hasNext(); first = false) {
      dirtyFile = (Changeset)fileIt.next();
      String filename = dirtyFile.getRepoPath().getName();
      if (first) {
        if (withPath) {
          prefixes.add(new GlobMatcher(filename));
        }

        // one "*<suffix>" pattern for every dot in the first file name
        for(int index = filename.indexOf(46); index >= 0; index = filename.indexOf(46, index + 1)) {
          // The index points at the dot, so each suffix keeps it: "a.tar.gz" gives "*.tar.gz" then
          // "*.gz", and a later "c.gz" would leave only "*.gz".
          String suffix = '*' + filename.substring(index);
          prefixes.add(new GlobMatcher(suffix));
        }
      } else {
        Iterator it = prefixes.iterator();

        while(it.hasNext()) {
          TextMatcher prefix = (TextMatcher)it.next();
          if (!prefix.doesMatch(filename)) {
            it.remove();
          }
        }
      }
    }

    List<String> result = new ArrayList<>(prefixes.size());
    Iterator it = prefixes.iterator();

    while(it.hasNext()) {
      TextMatcher prefix = (TextMatcher)it.next();
      result.add(prefix.toString());
    }

    return result;
  }
}
