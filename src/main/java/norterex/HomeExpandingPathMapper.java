/*
 * PathMapper that replaces each path with its toLowerCaseKey result.
 */
package norterex;

final class HomeExpandingPathMapper extends PathMapper  {
	@Override
	public UnixPath map(UnixPath path) {
		return path.toLowerCaseKey();
	}
}
