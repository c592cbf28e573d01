/*
 * Callback for each changed path; handling may throw NorteRexException.
 */
package norterex;

public interface PathChangeHandler {

  void handleChangedPath(ChangedPath new_snap) throws NorteRexException;

}
