/*
 * Two-method contract: a readiness query and a refresh request.
 */
package norterex;

public interface Refreshable {
	boolean isReady();
	void refresh();
}
