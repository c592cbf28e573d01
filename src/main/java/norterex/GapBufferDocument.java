/*
 * Implements TextDocument by sending each change to a GapBuffer for the text, a CachingWrapper
 * around a LineIndex for line lookups, and two MarkerSets, one with LEFT and one with RIGHT bias.
 * setText and replace both build a single ChangeEvent, call every listener's beforeChange, update
 * the text, the line model and both marker sets, then call afterChange with the same event. Read
 * methods pass straight through to the buffer or the line model.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GapBufferDocument implements TextDocument
{
	private static final Logger2 LOG = LoggerFactory.getLogger("st.document");

	/**
	 * Listeners are called in the order they were added; adding one twice makes it fire twice, and
	 * remove drops only the first match.
	 */
	private final List listeners = new ArrayList(1);
	private final TextBuffer text = new GapBuffer();
	private final LineModel lines = new CachingWrapper(new LineIndex());
	/**
	 * Both sets receive every shift; for markers inside a replaced range, LEFT ones end at the
	 * offset and RIGHT ones at offset plus new length.
	 */
	private final MarkerTracker leftMarkers = new MarkerSet(Bias.LEFT);
	private final MarkerTracker rightMarkers = new MarkerSet(Bias.RIGHT);

	public int length()
	{
		return text.length();
	}

	@NotNull
	public String getText(int offset, int length)
	{
		String result = text.substring(offset, length);
		if (result == null) throw new IllegalStateException("@NotNull method must not return null");
		return result;
	}

	public int getLineOfOffset(int offset)
	{
		return lines.lineOfOffset(offset);
	}

	public int getLineStart(int line)
	{
		return lines.lineStart(line);
	}

	@NotNull
	public Span getLineSpan(int line)
	{
		Span span = lines.lineSpan(line);
		if (span == null) throw new IllegalStateException("@NotNull method must not return null");
		return span;
	}

	public int getLineCount()
	{
		return lines.lineCount();
	}

	public int countLineBreaksIn(int offset, int length)
	{
		return lines.countLineBreaksIn(offset, length);
	}

	public int countLineBreaks(String string)
	{
		return lines.countLineBreaks(string);
	}

	public void setText(@NotNull String newText)
	{
		if (newText == null) throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
		// The replaced length is the whole old text, so for a 10-char document the event is (0,
		// 10, newText).
		int oldLength = length();

		ChangeEvent event = new ChangeEvent(this, 0, oldLength, newText);
		// Listeners run before any structure changes, so during beforeChange getText and the line
		// queries still describe the old text.
		fireBefore(event);

		text.setText(newText);

		// A whole-text change rebuilds the line model from scratch, and MarkerSet.reset clears its
		// markers instead of shifting them.
		lines.reset(newText);
		leftMarkers.reset(newText);
		rightMarkers.reset(newText);

		if (LOG.isDebugEnabled())
		{
			LOG.debug(debugText());
		}

		fireAfter(event);
	}

	public void replace(int offset, int length, String newText)
	{
		ChangeEvent event = new ChangeEvent(this, offset, length, newText);
		fireBefore(event);

		// Transfer change to the buffers
		text.replace(offset, length, newText);
		// Each structure checks the range against its own stored length, so all three must be
		// updated for the same old text with the same arguments.
		lines.replace(offset, length, newText);
		int newLength = newText.length();
		// Example: replace(5, 3, "ab") gives shift -1; a marker at 5 to 8 goes to 5 in the LEFT
		// set and 7 in the RIGHT set, and one at 10 goes to 9 in both.
		leftMarkers.shift(offset, length, newLength);
		rightMarkers.shift(offset, length, newLength);

		// The message is built only when debug output is enabled.
		if (LOG.isDebugEnabled())
		{
			LOG.debug(offset + "-" + length + " \""
				+ escapeNewlines(newText) + "\"\n" + debugText());
		}

		// By now the text, lines and markers all reflect the change, so afterChange listeners can
		// query the new state.
		fireAfter(event);
	}

	public void addListener(@NotNull DocumentChangeListener listener)
	{
		if (listener == null) throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
		listeners.add(listener);
	}

	public void removeListener(@NotNull DocumentChangeListener listener)
	{
		if (listener == null) throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
		listeners.remove(listener);
	}

	@NotNull
	private String debugText()
	{
		String s = escapeNewlines(((LineIndex) lines).dump());
		if (s == null) throw new IllegalStateException("@NotNull method must not return null");
		return s;
	}

	@NotNull
	private String escapeNewlines(String s)
	{
		// Each CR or LF becomes a visible escape padded with spaces; the inserted text holds no CR
		// or LF, so the loop never matches it again. Example: "a\nb" becomes "a \n b" with a
		// literal backslash.
		StringBuilder sb = new StringBuilder(s);
		for (int i = 0; i < sb.length(); i++)
		{
			char ch = sb.charAt(i);
			if (ch == '\r')
			{
				sb.replace(i, i + 1, " \\r ");
			}
			else if (ch == '\n')
			{
				sb.replace(i, i + 1, " \\n ");
			}
		}
		s = sb.toString();
		if (s == null) throw new IllegalStateException("@NotNull method must not return null");
		return s;
	}

	private void fireBefore(ChangeEvent event)
	{
		// Listeners must not add or remove listeners from inside a callback, because the ArrayList
		// iterator would then throw ConcurrentModificationException.
		for (Iterator it = listeners.iterator(); it.hasNext(); )
		{
			DocumentChangeListener listener = ((DocumentChangeListener) it.next());
			listener.beforeChange(event);
		}
	}

	private void fireAfter(ChangeEvent event)
	{
		for (Iterator it = listeners.iterator(); it.hasNext(); )
		{
			DocumentChangeListener listener = ((DocumentChangeListener) it.next());
			listener.afterChange(event);
		}
	}
}
