/*
 * Callbacks for a refresh and for a failed change; the latter may throw NorteRexException.
 */
package norterex;

public interface RefreshListener {

  void onRefresh();

  void onChangeFailed() throws NorteRexException;
}
