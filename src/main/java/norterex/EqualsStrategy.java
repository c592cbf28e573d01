/*
 * HashStrategy using Objects.equals and hashCode; StrategyHashMap masks null keys before hashOf
 * sees them.
 */
package norterex;

import java.util.Objects;

final class EqualsStrategy implements HashStrategy {
  @Override
  public boolean areEqual(Object o1, Object o2) {
    return Objects.equals(o1, o2);
  }

  @Override
  public int hashOf(Object o) {
    return o.hashCode();
  }
}
