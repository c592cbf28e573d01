/*
 * Manages header-style "name: value" lines inside a text. extractLine returns the value of the
 * first such line. prefixLines drops every such line and writes one new line after the text before
 * the first match, or appends it after a blank line when no match exists. A prefixed line counts
 * only at the very start of the text or right after a newline.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinePrefixer
{
	private final String prefix;

	public LinePrefixer(String name)
	{
		// For example, a name of "K" gives the prefix "K: ".
		prefix = headerPrefix(name);
	}

	@Nullable
	public String extractLine(@Nullable String text)
	{
		if(text == null)
			return null;
		int index = indexOfPrefix(text);
		if(index == -1)
			return null;
		// The value runs from after the prefix to the next newline or to the end; "a\nK: v\nb"
		// gives "v".
		int start = index + prefix.length();
		int end = indexOfNewline(text, index);
		if(end == -1)
			return text.substring(start);
		else
			return text.substring(start, end);
	}

	@NotNull
	public String prefixLines(@Nullable String text, @Nullable String content)
	{
		if(text == null)
			text = "";
		// With prefix "K: ", "msg" and content "X" give "msg\n\nK: X\n". An empty text gives just
		// "K: X", and a null content leaves a text without prefixed lines unchanged.
		int index = indexOfPrefix(text);
		if(index == -1)
		{
			return appendToString(text, content);
		} else
		{
			return prefixFrom(index, text, content);
		}
	}

	@NotNull
	public String prefixLinesOrFail(@Nullable String text)
	{
		// A null content drops the prefixed lines without writing a new one.
		return prefixLines(text, null);
	}

	@NotNull
	private String prefixFrom(int index, @NotNull String text, String content)
	{
		String head = text.substring(0, index);
		String tail = text.substring(index);
		// Trims up to two trailing newlines from the head before appendLine adds its own blank
		// line; "msg\n\nK: a\n" with "X" becomes "msg\n\nK: X\n".
		StringBuilder result = normalizeEnd(new StringBuilder(head));
		if(content != null)
			result = appendLine(result, content);
		return appendPrefixed(result, tail).toString();
	}

	@NotNull
	private StringBuilder appendPrefixed(@NotNull StringBuilder builder, @NotNull String text)
	{
		// Walks from each newline to the start of the next prefixed line and keeps only the text
		// between them. Each prefixed line is dropped, and a tail with no newline contributes
		// nothing.
		int pos = 0;
		do
		{
			int newline = indexOfNewline(text, pos);
			if(newline == -1)
			{
				return builder;
			}
			pos = findPrefixedLine(text, newline);
			int next = lineEndOffset(text, newline);
			if(pos == -1)
			{
				return builder.append(text.substring(next));
			}
			// Trimming after each kept gap stops blank lines from stacking where prefixed lines
			// were removed.
			builder = normalizeEnd(builder.append(sliceString(text, next, pos)));
		} while(true);
	}

	// Keeps the newline unless it ends the text or is followed by another newline.
	private int lineEndOffset(@NotNull String text, int index)
	{
		Diagnostics.assertTrue(text.charAt(index) == '\n');
		if(index != text.length() - 1 && text.charAt(index + 1) != '\n')
			return index;
		else
			return index + "\n".length();
	}

	@NotNull
	private String sliceString(@NotNull String text, int start, int end)
	{
		return text.substring(start, end);
	}

	private int indexOfNewline(@NotNull String text, int from)
	{
		return text.indexOf("\n", from);
	}

	private int findPrefixedLine(@NotNull String text, int from)
	{
		// A from value of -1 marks the first search, the only case where a prefix at offset 0
		// counts; indexOf treats the negative start as 0.
		if(from == -1 && text.startsWith(prefix))
			return 0;
		int index = text.indexOf((new StringBuilder()).append("\n").append(prefix).toString(), from);
		// Otherwise returns one past the newline, so the result points at the prefix itself.
		if(index == -1)
			return -1;
		else
			return index + 1;
	}

	@NotNull
	private StringBuilder normalizeEnd(@NotNull StringBuilder builder)
	{
		return removeTrailingNewline(removeTrailingNewline(builder));
	}

	@NotNull
	private String appendToString(@NotNull String text, @Nullable String content)
	{
		return appendLine(new StringBuilder(text), content).toString();
	}

	@NotNull
	private StringBuilder appendLine(@NotNull StringBuilder builder, @Nullable String content)
	{
		if(content == null)
		{
			return builder;
		}
		String line = (new StringBuilder()).append(prefix).append(content).toString();
		// An empty builder gets the bare line, with no blank line before it or newline after it.
		if(builder.length() == 0)
		{
			return builder.append(line);
		} else
		{
			return appendNewline(appendBlankLine(builder).append(line));
		}
	}

	private StringBuilder appendNewline(StringBuilder builder)
	{
		return builder.append('\n');
	}

	@NotNull
	private StringBuilder appendBlankLine(@NotNull StringBuilder builder)
	{
		return appendNewline(appendNewline(builder));
	}

	private int indexOfPrefix(@NotNull String text)
	{
		return findPrefixedLine(text, -1);
	}

	@NotNull
	private StringBuilder removeTrailingNewline(@NotNull StringBuilder builder)
	{
		int last = builder.length() - 1;
		if(last >= 0 && builder.charAt(last) == '\n')
		{
			return builder.deleteCharAt(last);
		}
		return builder;
	}

	@NotNull
	private static String headerPrefix(@NotNull String name)
	{
		return (new StringBuilder()).append(name).append(": ").toString();
	}
}
