/*
 * A two-argument equality test, with shared instances for identity (==) and for Objects.equals.
 */
package norterex;

import java.util.Objects;

public interface Equivalence {
  Equivalence IDENTITY = (first, second) -> first == second;
  Equivalence EQUALS = Objects::equals;

  boolean areEqual(Object first, Object second);
}
