/*
 * Yields StrategyHashMap keys through getKey, so a stored null key comes back as null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class KeyIterator extends HashIterator {
  final StrategyHashMap map2;

  KeyIterator(StrategyHashMap map) {
    super(map);
    this.map2 = map;
  }

  @Nullable
  public Object next() {
    return nextEntry().getKey();
  }
}
