/*
 * Holds one style run, link or line break, distinguished by which constructor built it. Style and
 * link spans require end greater than start and have breakAt -1. A line-break span has end equal
 * to start and breakAt of at least 0. accept uses those same conditions to choose the listener
 * call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TextSpan {

	private final int						start;
	private final int						end;
	/**
	 * For a line break, the newline count up to start; otherwise -1.
	 */
	private final int						breakAt;

	private boolean							bold;
	private boolean							italic;
	private boolean							underline;
	private boolean							strike;

	private String 							link;

	public TextSpan(final int start, final int end, final boolean bold, final boolean italic, final boolean underline, final boolean strike) {
		Assertions.check(start >= 0);
		Assertions.check(end > start);
		this.start = start;
		this.end = end;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strike = strike;
		this.breakAt = -1;
	}

	public TextSpan(final int start, final int breakAt) {
		Assertions.check(start >= 0);
		Assertions.check(breakAt >= 0);
		this.start = start;
		this.end = start;
		this.breakAt = breakAt;
	}

	public TextSpan(final int start, final int end, @NotNull final String link) {
		if (link == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		Assertions.check(start >= 0);
		Assertions.check(end > start);
		this.start = start;
		this.end = end;
		this.link = link;
		this.breakAt = -1;
	}

	public void accept(@NotNull final SpanListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// A link wins over styles, and a style span with every flag false reports nothing.
		if (start < end && breakAt == -1) {
			if (link != null) {
				listener.onLink(start, end, link);
			}
			else if (bold || italic || underline || strike) {
				listener.onStyle(start, end, bold, italic, underline, strike);
			}
		}
		else if (start == end && breakAt >= 0) {
			listener.onLineBreak(this.start, breakAt);
		}
	}

}
