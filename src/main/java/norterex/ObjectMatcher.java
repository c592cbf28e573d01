/*
 * A predicate that decides whether a given object is accepted.
 */
package norterex;

public interface ObjectMatcher {
   boolean matches(Object obj);
}
