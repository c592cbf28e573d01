/*
 * Collects plain text in a buffer while recording TextSpan entries for style runs, links and line
 * breaks, which accept later replays to a SpanListener in the order they were added. toggleStyles
 * closes the current style run and flips the style flags. While pendingText is non-null, appendRaw
 * collects link content there, and flushPending or appendFrom turns it into a link span. The
 * pendingLineBreak flag makes the next direct append record a line-break span first. flushPending
 * reads pendingText without a null check, so a caller must set it first.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AnnotatedTextBuilder {

	/**
	 * Every span offset indexes into this buffer.
	 */
	final StringBuilder	text;
	private final List	spans;

	/**
	 * Start offset of the current style or link run; it is -1 until toggleStyles or flushPending
	 * first sets it, and toggleStyles records no span while it is -1.
	 */
	private int					spanStart;
	private boolean			bold;
	private boolean			italic;
	private boolean			underline;
	private boolean			strike;

	// supporting (hyper) links in pending text:
	boolean							pendingLineBreak;
	/**
	 * Non-null while link content is being collected.
	 */
	StringBuilder				pendingText;

	AnnotatedTextBuilder() {
  	spanStart = -1;
		spans = new ArrayList();
		text = new StringBuilder();
	}

	@NotNull public String getText() {
		final String s = text.toString();
		if (s == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return s;
	}

	public void accept(@NotNull final SpanListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		for (Iterator i = spans.iterator(); i.hasNext();) {
			final TextSpan span = (TextSpan)i.next();

			span.accept(listener);
		}
	}

	/**
	 * Text goes to pendingText while a link is open; otherwise any pending break is recorded at
	 * the current offset before the text, so the break span comes first.
	 */
	void appendRaw(final String s) {
		if (pendingText != null) {
			pendingText.append(s);
		}
		else {
			if (pendingLineBreak) {
				addLineBreak();
			}
			text.append(s);
		}
	}

	final void addLineBreak() {
		// Stores the offset and the number of newlines so far; for text "a\nb" this is TextSpan(3,
		// 1).
		spans.add(new TextSpan(text.length(), TextUtils.countChar(text, '\n')));
		pendingLineBreak = false;
	}

	final void flushPending() {
		final int sp = pendingText.indexOf(" ");
		final int nl = pendingText.indexOf("\n");

		int k = -1;
		if (sp >= 0) {
			if (nl >= 0) {
				k = Math.min(sp, nl);
			}
			else {
				k = sp;
			}
		}
		else if (nl >= 0) {
			k = nl;
		}

		String url;
		String text;
		if (k == 0) {
			url = "";
			text = "";
		}
		else if (k > 0) {
			url = pendingText.substring(0, k);
			text = pendingText.substring(k + 1);
		}
		else if (pendingText.indexOf("http://") == 0) {
			url = pendingText.toString();
			text = pendingText.substring("http://".length());
		}
		else {
			url = pendingText.toString();
			text = url;
		}
		// Only non-empty display text makes a link span; spanStart then moves past the link so the
		// next style run starts after it.
		if (text.length() > 0) {
			this.text.append(text);
			spans.add(new TextSpan(spanStart, this.text.length(), url));
		}
		pendingText = null;
		spanStart = this.text.length();
	}

	final boolean isAtLineStart() {
		return (text.length() == 0 || text.charAt(text.length() - 1) == '\n');
	}

	/**
	 * Records the run as a style span only if it is non-empty and some style is active, then XORs
	 * each flag with its argument. For example, with bold on since offset 4 and length 9, (true,
	 * false, false, false) records bold 4–9 and turns bold off.
	 */
	final void toggleStyles(final boolean b, final boolean i, final boolean u, final boolean s) {
		final int textLength = text.length();
  	if (spanStart >= 0 && spanStart != textLength) {
  		if (bold || italic || underline || strike) {
				spans.add(new TextSpan(spanStart, textLength, bold, italic, underline, strike));
  		}
  	}

  	bold ^= b;
  	italic ^= i;
  	underline ^= u;
  	strike ^= s;

 		spanStart = textLength;
	}

	/**
	 * Any open link is flushed even when nothing gets appended; logCDATA or from at or past the
	 * end then skips the append.
	 */
	final void appendFrom(@NotNull final String text, final int from, final boolean logCDATA) {
		if (text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (pendingText != null) {
			flushPending();
		}
		if (logCDATA || from >= text.length()) {
			return;
		}
		appendRaw(text.substring(from));
	}
}
