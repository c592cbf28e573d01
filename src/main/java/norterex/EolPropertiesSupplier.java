/*
 * Deferred provider of the svn:eol-style and svn:mime-type property map: it holds an entry and its
 * path, and asks the manager to compute the map only when getAttributes is called.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class EolPropertiesSupplier implements PropertiesProvider {
	final GitTreeEntry node;
	final String path;
	final EolPropertyManager owner;

	EolPropertiesSupplier(EolPropertyManager eolpropertymanager, GitTreeEntry treenode, String s) {
		super();
		owner = eolpropertymanager;
		node = treenode;
		path = s;
	}

	@Override
	@NotNull
	public Map getAttributes() {
		Map map = owner.computeEolProperties(node, path);
		return map;
	}

}
