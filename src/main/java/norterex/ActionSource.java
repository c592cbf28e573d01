/*
 * Gives access to the LogRootSettings model behind an action.
 */
package norterex;

public interface ActionSource {
	public LogRootSettings getModel();
}
