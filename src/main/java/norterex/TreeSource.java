/*
 * Declares one accessor, getSource, which returns a PropertiesManager.
 */
package norterex;

public interface TreeSource {

	public PropertiesManager getSource();
}
