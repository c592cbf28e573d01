/*
 * Name predicate that defers entirely to the owning handler's isEolProperty check for each
 * property name.
 */
package norterex;

class FileHasPropertyMatcher implements NamePredicate {
	final SvnPropertyHandler owner;

	FileHasPropertyMatcher(SvnPropertyHandler svnpropertyhandler) {
		super();
		owner = svnpropertyhandler;
	}

	@Override
	public boolean matches(String property) {
		return owner.isEolProperty(property);
	}

}
