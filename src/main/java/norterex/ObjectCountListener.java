/*
 * Collects seven integer counters from stdout lines of the form "key: value" and hands them out as
 * an ObjectCountStats snapshot. printStdout does not pass these lines on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ObjectCountListener extends DelegatingCommandListener {

  private int objectCount;
  private int size;
  private int inPack;
  private int sizePack;
  private int packs;
  private int prunePackable;
  private int garbage;

  public ObjectCountListener(@NotNull CommandListener listener) {
    super(listener);
    if (listener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
  }

  @Override
  public void printStdout(@NotNull String line) {
    if (line == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    // Each line is tested against all seven keys; at most one prefix can match, and the other
    // counters keep their values.
    objectCount = parseCount("count", objectCount, line);
    size = parseCount("size", size, line);
    inPack = parseCount("in-pack", inPack, line);
    sizePack = parseCount("size-pack", sizePack, line);
    packs = parseCount("packs", packs, line);
    prunePackable = parseCount("prune-packable", prunePackable, line);
    garbage = parseCount("garbage", garbage, line);
  }

  public ObjectCountStats getStats() {
    return new ObjectCountStats(objectCount, size, inPack, sizePack, packs, prunePackable, garbage);
  }

  private int parseCount(String key, int currentValue, String row) {
    // The ": " suffix keeps "size" from matching "size-pack: 12". A value that does not parse,
    // such as "12k" or one past Integer.MAX_VALUE, leaves the previous value in place.
    final String prefix = key + ": ";
    if (!row.startsWith(prefix)) {
      return currentValue;
    }

    try {
      return Integer.parseInt(row.substring(prefix.length()).trim());
    } catch (NumberFormatException e) {
      return currentValue;
    }
  }
}
