/*
 * Lets a caller ask whether an operation has been cancelled.
 */
package norterex;

public interface Cancellable {
    boolean isCancelled();
}
