/*
 * Orders repositories by modification times precomputed in a map, as RepositoryLoader uses it
 * before reordering; every compared repository needs an entry, since unboxing a missing value
 * throws NullPointerException.
 */
package norterex;

import java.util.Comparator;
import java.util.Map;

class TimestampComparator implements Comparator<Repository> {
  final Map<Repository, Long> timestamps;
  final RepositoryLoader owner;

  TimestampComparator(RepositoryLoader owner, Map<Repository, Long> timestamps) {
    this.owner = owner;
    this.timestamps = timestamps;
  }

  public int compareTimestamps(Repository first, Repository second) {
    return Comparisons.compareLongs(this.timestamps.get(first).longValue(), this.timestamps.get(second).longValue());
  }

  @Override
  public int compare(Repository first, Repository second) {
    return this.compareTimestamps(first, second);
  }
}
