package norterex;

/**
 * Filter that defers entirely to the owning handler's visibility rule.
 */
class FileHasPropertyMatcher implements PropertyFilter {
	final SvnPropertyHandler owner;

	FileHasPropertyMatcher(SvnPropertyHandler svnpropertyhandler) {
		super();
		owner = svnpropertyhandler;
	}

	@Override
	public boolean hasProperty(String property) {
		return owner.isVisibleProperty(property);
	}

}
