/*
 * Name predicate that accepts a property name exactly when the owning handler's isEolProperty
 * does.
 */
package norterex;

class FileHasPropertyFilter implements NamePredicate {
	final SvnPropertyHandler owner;

	FileHasPropertyFilter(SvnPropertyHandler svnpropertyhandler) {
		super();
		owner = svnpropertyhandler;
	}

	@Override
	public boolean matches(String property) {
		return owner.isEolProperty(property);
	}

}
