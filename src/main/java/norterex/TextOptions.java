/*
 * Value key that combines a repository, a path, the whitespace, move, copy and rename flags, and a
 * charset. equals and hashCode let two instances with the same text settings count as equal.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.Objects;

public class TextOptions
{
	private DirectoryRepository ref;
	private SourcedPath path;
	private boolean ignoreWhitespace;
	private boolean detectMoves;
	private boolean detectCopies;
	private final boolean followRenames;
	private Charset charset;

	public TextOptions(DirectoryRepository ref, SourcedPath path, boolean ignoreWhitespace, boolean detectMoves, boolean detectCopies, boolean followRenames, Charset charset)
	{
		this.ref = ref;
		this.path = path;
		this.ignoreWhitespace = ignoreWhitespace;
		this.detectMoves = detectMoves;
		this.detectCopies = detectCopies;
		this.followRenames = followRenames;
		this.charset = charset;
	}

	@Override
	public boolean equals(Object o)
	{
		// Because of the exact class check, no subclass instance ever equals a TextOptions.
		if (o == null || o.getClass() != getClass())
			return false;

		TextOptions that = (TextOptions) o;
		return DirectoryRepository.sameRoot(ref, that.ref)
				&& Objects.equals(path, that.path)
				&& ignoreWhitespace == that.ignoreWhitespace
				&& detectMoves == that.detectMoves
				&& detectCopies == that.detectCopies
				&& followRenames == that.followRenames
				&& Objects.equals(charset, that.charset);
	}

	@Override
	public int hashCode()
	{
		// Each flag adds 0 or 1 under XOR, so two true flags cancel out: ignoreWhitespace and
		// detectMoves both true hash the same as both false, and equals still tells them apart.
		return (ref != null ? ref.getDirectory().hashCode() : 0)
				^ (path != null ? path.hashCode() : 0)
				^ (ignoreWhitespace ? 1 : 0)
				^ (detectMoves ? 1 : 0)
				^ (detectCopies ? 1 : 0)
				^ (followRenames ? 1 : 0)
				^ charset.hashCode();
	}
}
