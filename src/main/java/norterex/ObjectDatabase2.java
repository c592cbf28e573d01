/*
 * Lists, in sorted order, the subdirectories of one directory whose names start with "incoming-".
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ObjectDatabase2 {
  private final File directory;

  public ObjectDatabase2(File directory) {
    this.directory = directory;
  }

  @NotNull
  public Collection listIncoming() {
    File[] candidates = FileUtils3.listFilesSorted(directory);
    List<File> incoming = new ArrayList<>();
    for (File candidate : candidates) {
      String name = candidate.getName();
      // Plain files carrying the prefix are skipped, and a directory that cannot be listed yields
      // an empty list.
      if (name.startsWith("incoming-")) {
        if (!candidate.isDirectory()) continue;
        incoming.add(candidate);
      }
    }

    return incoming;
  }
}
