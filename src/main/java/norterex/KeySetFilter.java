/*
 * Name predicate that accepts exactly the keys of the given map, read on every call, so later
 * changes to the map count.
 */
package norterex;

import java.util.Map;

class KeySetFilter implements NamePredicate {
	final Map entries;
	final SvnPropertyHandler owner;

	KeySetFilter(SvnPropertyHandler svnpropertyhandler, Map map) {
		super();
		owner = svnpropertyhandler;
		entries = map;
	}

	@Override
	public boolean matches(String s) {
		return entries.keySet().contains(s);
	}

}
