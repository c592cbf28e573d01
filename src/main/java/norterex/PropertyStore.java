/*
 * Minimal sink for property values, with a check on whether a name is accepted.
 */
package norterex;

import org.tmatesoft.svn.core.SVNPropertyValue;

public interface PropertyStore {
	
	public abstract boolean hasProperty(String property);
	
	public abstract void setProperty(String name, SVNPropertyValue value);

}
