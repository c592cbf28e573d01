/*
 * Plain-text searcher: when case-insensitive, the needle and each searched line are lowercased
 * with Locale.ROOT, and findIn returns the in-line offset and the needle length.
 */
package norterex;

import java.util.Locale;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LiteralSearcher extends TextSearcher {
	private final String needle;
	private final boolean caseSensitive;

	public LiteralSearcher(String literal, boolean caseSensitive, DialogParent owner){
		super(owner);
		this.needle= normalize(literal, caseSensitive);
		this.caseSensitive= caseSensitive;
	}

	@Override
	@Nullable
	public Point findIn(String text, final int pos, boolean backward){
		text= normalize(text, this.caseSensitive);

		int index;
		// A negative pos searches the whole line. A backward search finds the last match starting
		// before pos, so pos 0 finds nothing. Example: needle "bc" in "abcabc" searched backward
		// from 4 gives offset 1, length 2.
		if (pos >= 0) {
			if (backward) {
				if (pos == 0) {
					return null;
				}
				index= text.lastIndexOf(this.needle, pos - 1);
			} else {
				index= text.indexOf(this.needle, pos);
			}
		} else {
			index= backward ? text.lastIndexOf(this.needle) : text.indexOf(this.needle);
		}
		if (index < 0) {
			return null;
		}
		return new Point(index, this.needle.length());
	}

	@Override
	@NotNull
	public String replacement(@NotNull String replacement){
		return replacement;
	}

	private String normalize(String text, boolean caseSensitive){
		return caseSensitive ? text : text.toLowerCase(Locale.ROOT);
	}
}
