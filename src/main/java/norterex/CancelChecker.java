/*
 * Lets long-running diff work poll for cancellation, while DUMMY never throws.
 */
package norterex;

public interface CancelChecker {
  CancelChecker DUMMY = () -> {};

  void checkCancelled() throws DiffCancelledException;
}
