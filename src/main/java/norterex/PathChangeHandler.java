package norterex;

/**
 * Callback receiving the new snapshot after a path change.
 */
public interface PathChangeHandler {

  void handleChangedPath(RefSnapshot2 new_snap) throws NorteRexException;

}
