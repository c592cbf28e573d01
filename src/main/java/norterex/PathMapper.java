/*
 * Abstract path-to-key mapping with two shared instances: of(true) gives the home-expanding mapper
 * and of(false) the identity one.
 */
package norterex;

public abstract class PathMapper  {
	public static final PathMapper IDENTITY = new IdentityPathMapper();
	private static final PathMapper HOME_EXPANDING = new HomeExpandingPathMapper();
	
	public abstract UnixPath map(UnixPath path);
	
	public static PathMapper of(boolean expandHome) {
		return expandHome ? HOME_EXPANDING : IDENTITY;
	}
}
