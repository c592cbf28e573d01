package norterex;

/**
 * Filter that defers entirely to the owning handler's visibility rule.
 */
class FileHasPropertyFilter implements PropertyFilter {
	final SvnPropertyHandler owner;

	FileHasPropertyFilter(SvnPropertyHandler svnpropertyhandler) {
		super();
		owner = svnpropertyhandler;
	}

	@Override
	public boolean hasProperty(String property) {
		return owner.isVisibleProperty(property);
	}

}
