/*
 * Path predicate that accepts exactly the three attribute keys text, eol and svneol, and nothing
 * else.
 */
package norterex;

class EolKeyFilter implements PathPredicate {
	final EolPropertyManager owner;

	EolKeyFilter(EolPropertyManager eolpropertymanager) {
		super();
		owner = eolpropertymanager;
	}

	@Override
	public boolean matches(String key) {
		return key.equals("text") || key.equals("eol") || key.equals("svneol");
	}

}
