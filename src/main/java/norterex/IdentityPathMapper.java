/*
 * PathMapper that returns each path unchanged, so keys are the paths themselves.
 */
package norterex;

final class IdentityPathMapper extends PathMapper  {
	@Override
	public UnixPath map(UnixPath path) {
		return path;
	}
}
