/*
 * Property store that writes into the caller's map. hasProperty defers to the handler's
 * end-of-line name check, and setProperty asserts that check before storing, so only accepted
 * names are meant to be written.
 */
package norterex;

import java.util.Map;

import org.tmatesoft.svn.core.SVNPropertyValue;

class MapPropertyStore implements PropertyStore {
	final Map properties;
	final SvnPropertyHandler owner;

	MapPropertyStore(SvnPropertyHandler svnpropertyhandler, Map map) {
		super();
		owner = svnpropertyhandler;
		properties = map;
	}

	@Override
	public boolean hasProperty(String property) {
		return owner.isEolProperty(property);
	}

	@Override
	public void setProperty(String name, SVNPropertyValue value) {
		Diagnostics.assertTrue(hasProperty(name));
		properties.put(name, value);
	}

}
