/*
 * Lets an object report whether its resources have already been disposed.
 */
package norterex;

public interface Disposable {
  boolean isDisposed();
}
