/*
 * A cancellation query; DUMMY never reports cancellation.
 */
package norterex;

public interface CancelFlag {

    CancelFlag DUMMY = () -> false;

    boolean isCancelled();
}
