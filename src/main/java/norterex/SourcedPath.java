/*
 * Pairs a UnixPath with the TextSource2 it belongs to, as an immutable value. Equality needs the
 * exact SourcedPath class plus equal source and path, the hash combines both parts' hashes, and
 * toString gives path@source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SourcedPath {

	public SourcedPath(
	  @NotNull TextSource2 source,
	  @NotNull UnixPath path) {
		this.source = source;
		this.path = path; }

	@Override
	public boolean equals(Object other) {
		return
			other != null         &&
			other.getClass() == SourcedPath.class &&
			source.equals(((SourcedPath)other).source) &&
			path.equals(((SourcedPath)other).path); }

	@Override
	public int hashCode() {
		return source.hashCode() ^ path.hashCode(); }

	@Override
	public String toString() {
		return path.toString() + "@" + source.toString(); }

	public @NotNull TextSource2  getSource() {
		return source; }

	public @NotNull UnixPath getPath() {
		return path; }

	private final TextSource2 source;
	private final UnixPath path;
}
