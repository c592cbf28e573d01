/*
 * Regex searcher over single lines. The matcher from the last findIn is kept so replacement can
 * expand groups against that match, which means replacement needs a preceding successful findIn.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegexSearcher extends TextSearcher {
	private final Pattern pattern;
	private Matcher matcher;

	public RegexSearcher(@NotNull Pattern pattern, DialogParent owner){
		super(owner);
		this.pattern= pattern;
	}

	@Override
	@Nullable
	public Point findIn(String text, int pos, boolean backward){
		// Counts matches starting before pos, or all of them when pos is negative, then rescans to
		// the last one. For "a\d" in "a1a2a3" searched from 4, that is offset 2, length 2.
		if (backward) {
			int matches= 0;
			this.matcher= this.pattern.matcher(text);
			while (this.matcher.find()) {
				int start= this.matcher.start();
				if (pos < 0 || start < pos) {
					matches++;
					continue;
				}
				break;
			}

			if (matches == 0) {
				return null;
			}

			this.matcher= this.pattern.matcher(text);
			for (int i= 0; i < matches; i++) {
				if (!this.matcher.find()) {
					throw new RegistrationException();
				}
			}
			int firstOffset= this.matcher.start();
			int length= this.matcher.end() - firstOffset;
			return new Point(firstOffset, length);
		}
		this.matcher= this.pattern.matcher(text);

		// An empty match exactly at pos is skipped by stepping one character on, unless the whole
		// line is searched, so repeated searches do not stick on it.
		boolean allowEmptyLine= pos < 0;
		pos= Math.max(pos, 0);
		while (this.matcher.find(pos)) {
			int start= this.matcher.start();
			int length= this.matcher.end() - start;
			if (start > pos || length > 0 || allowEmptyLine) {
				return new Point(start, length);
			}
			if (pos == text.length()) {
				break;
			} else {
				pos++;
			}
		}
		return null;
	}

	@Override
	@NotNull
	public String replacement(@NotNull String replacement){
		int start= this.matcher.start();
		StringBuffer buffer= new StringBuffer();
		this.matcher.appendReplacement(buffer, replacement);
		String result= buffer.toString();
		// appendReplacement also copied the text before the match, so cutting at start leaves only
		// the expanded replacement.
		return result.substring(start);
	}
}
