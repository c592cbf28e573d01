/*
 * Predicate deciding whether a ref counts as a root ref under a filter.
 */
package norterex;

public interface RootRefFilter<R, G> {
  boolean isRootRef(R ref, G filter);
}
