/*
 * Reference identity with System.identityHashCode, which agrees with == whatever hashCode an
 * object overrides.
 */
package norterex;

final class IdentityStrategy implements HashStrategy {
  @Override
  public boolean areEqual(Object o1, Object o2) {
    return o1 == o2;
  }

  @Override
  public int hashOf(Object o) {
    return System.identityHashCode(o);
  }
}
