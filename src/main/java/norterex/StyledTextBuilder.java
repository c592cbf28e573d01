/*
 * Accumulates plain text together with a current set of attributes. Each stretch of text appended
 * under constant attributes becomes a StyleRangeBuilder when an attribute changes. Attribute
 * setters must be called before the text they apply to is appended. Line-background runs and
 * per-line bullet marks are recorded alongside, and applyTo pushes the text, ranges, line
 * backgrounds and bullets into a StyledText.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StyledTextBuilder implements TextAttributes
{
	private final StringBuilder text = new StringBuilder();
	private final List<StyleRangeBuilder> ranges = new ArrayList<StyleRangeBuilder>();
	private final List<BackgroundSpan> backgrounds = new ArrayList<BackgroundSpan>();
	private final List<LineBulletMark> bullets = new ArrayList<LineBulletMark>();

	/**
	 * Offset where the current run of constant attributes began; text from here to the end has no
	 * range yet.
	 */
	private int rangeStart;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strikeOut;
	private boolean monospace;
	private int fontSize;
	private ColorSpec foreground;
	private ColorSpec background;
	/**
	 * Open line-background run, or null; it is closed into backgrounds when the color changes or
	 * when applyTo runs.
	 */
	private BackgroundSpan pendingBackground;
	/**
	 * Set by attribute changes and appends; getStyleRanges flushes the open run only when it is
	 * set.
	 */
	private boolean dirty;
	/**
	 * Set only by appendLink and carried over by copy, so hasStyles reports whether a link was
	 * appended.
	 */
	private boolean styledFlag;

	public static void writeMarkup(final @NotNull String markup, final @NotNull TextAttributes attrs)
	{
		// The parser yields plain text plus span events. The final advanceTo sends any text after
		// the last event, which would otherwise be dropped.
		final MarkupParser parser = new MarkupParser();
		final AnnotatedTextBuilder result = parser.parse(markup);
		final String text = result.getText();
		final MarkupSinkAdapter sink = new MarkupSinkAdapter(attrs, text);
		result.accept(sink);
		sink.advanceTo(text.length());
	}

	@Override
	public void setBold(final boolean bold)
	{
		if (bold == this.bold)
			return;
		// Flushing before the change keeps the text appended so far under the old attributes.
		// Example: with bold on and "ab" appended from offset 0, setBold(false) records a bold
		// range 0..2 and moves rangeStart to 2.
		flushPendingRange();
		this.bold = bold;
		dirty = true;
	}

	@Override
	public void setItalic(final boolean italic)
	{
		if (italic == this.italic)
			return;
		flushPendingRange();
		this.italic = italic;
		dirty = true;
	}

	@Override
	public void setStrikeout(final boolean strikeOut)
	{
		if (strikeOut == this.underline)
			return;
		flushPendingRange();
		this.underline = strikeOut;
		dirty = true;
	}

	@Override
	public void setUnderline(final boolean underline)
	{
		if (underline == this.strikeOut)
			return;
		flushPendingRange();
		this.strikeOut = underline;
		dirty = true;
	}

	@Override
	public void setMonospace(final boolean flagged)
	{
		if (flagged == monospace)
			return;
		flushPendingRange();
		this.monospace = flagged;
		dirty = true;
	}

	@Override
	public void setIndent(final int indent)
	{
		if (indent == this.fontSize)
			return;
		flushPendingRange();
		this.fontSize = indent;
		dirty = true;
	}

	@Override
	public void setForeground(final @Nullable ColorSpec foreground)
	{
		if (Objects.equals(foreground, this.foreground))
			return;
		flushPendingRange();
		this.foreground = foreground;
		dirty = true;
	}

	@Override
	public @Nullable ColorSpec getForeground()
	{
		return foreground;
	}

	@Override
	public void setBackground(final @Nullable ColorSpec background)
	{
		if (Objects.equals(background, this.background))
			return;
		flushPendingRange();
		this.background = background;
		dirty = true;
	}

	@Override
	public void setLineBackground(final @Nullable ColorSpec color)
	{
		final ColorSpec previous = pendingBackground != null ? pendingBackground.color : null;
		if (Objects.equals(color, previous))
			return;
		final int last = text.length() - 1;
		if (color != null)
		{
			// A run that started after the last character covers no text and is dropped.
			if ((pendingBackground != null) && (pendingBackground.start <= last))
			{
				// A run that is still open when a new color starts ends one character before the
				// new start, which is last + 1.
				pendingBackground.end = last;
				backgrounds.add(pendingBackground);
			}
			// The new run starts at the next character to be appended.
			pendingBackground = new BackgroundSpan(color, last + 1);
		}
		else
		{
			// A null color only reaches here while a run is open, because null against no open run
			// returns early above.
			Assertions.checkNotNull(pendingBackground).end = last;
			backgrounds.add(pendingBackground);
			pendingBackground = null;
		}
	}

	@Override
	public void setLinkData(final @Nullable String data)
	{
		// Null or empty data appends nothing.
		if ((data == null) || (data.length() == 0))
			return;
		if (Debug.DEBUG_BUILD)
		{
			if (data.contains("\r"))
				throw new RegistrationException();
		}
		// Text joins the current run without a flush, so it takes whatever attributes are active.
		// Carriage returns become spaces, while debug builds throw instead.
		final String clean = data.replace('\r', ' ');
		text.append(clean);
	}

	@Override
	public void ensureTrailingNewlines(final int value)
	{
		// Empty text gets no trailing newlines. Otherwise, newlines are appended until the text
		// ends with the string padEnd builds from value.
		if (text.length() == 0)
			return;
		final String s = TextUtils.padEnd("", value, '\n');
		while (!text.toString().endsWith(s))
			text.append("\n");
	}

	@Override
	public void setText(final @NotNull String data)
	{
		// Restoring the previous state flushes the bold run only if bold was off before.
		final boolean wasBold = bold;
		setBold(true);
		setLinkData(data);
		setBold(wasBold);
	}

	@Override
	public void setTooltip(final @NotNull String data)
	{
		final boolean wasItalic = italic;
		setItalic(true);
		setLinkData(data);
		setItalic(wasItalic);
	}

	@Override
	public void appendLink(final @NotNull String data, final @NotNull String key)
	{
		if (TextUtils.isNullOrEmpty(data))
			return;
		Assertions.check(!data.contains("\r"));
		// The flush closes the run before the link, and moving rangeStart past the link keeps the
		// link's range apart from the next run. Its font style comes from bold and italic, and the
		// key is stored as the range's data.
		flushPendingRange();
		final int start = text.length();
		text.append(data);
		final int style = encodeStyleFlags();
		final StyleRangeBuilder range = new StyleRangeBuilder(start, data.length(), null, null, style, fontSize, false, underline, false, key);
		ranges.add(range);
		rangeStart = text.length();
		dirty = true;
		styledFlag = true;
	}

	@Override
	public void appendColored(final @NotNull String data, final @NotNull ColorSpec color)
	{
		if (TextUtils.isNullOrEmpty(data))
			return;
		final ColorSpec prevForeground = foreground;
		setForeground(color);
		setLinkData(data);
		// Flushing before foreground is restored closes the colored run. Restoring the field
		// directly is then harmless, because rangeStart equals the length.
		flushPendingRange();
		foreground = prevForeground;
		dirty = true;
	}

	@Override
	public int getLength()
	{
		return text.length();
	}

	@Override
	public void setExpanded(final Boolean expanded)
	{
		final int line = TextUtils.countChar(text, '\n');
		bullets.add(new LineBulletMark(line, expanded));
	}

	/**
	 * Appends the text on a line marked with a bullet (see {@link #applyBullets}).
	 */
	public void appendBullet(final @NotNull String text)
	{
		setExpanded(Boolean.TRUE);
		setLinkData(text);
	}

	/**
	 * Copies text, ranges, run state and flags into a new builder; the ranges list shares the same
	 * StyleRangeBuilder objects.
	 */
	public @NotNull StyledTextBuilder copy()
	{
		final StyledTextBuilder wl = new StyledTextBuilder();
		wl.text.append(text);
		wl.ranges.addAll(ranges);
		wl.rangeStart = rangeStart;
		wl.bold = bold;
		wl.italic = italic;
		wl.underline = underline;
		wl.strikeOut = strikeOut;
		wl.monospace = monospace;
		wl.foreground = foreground;
		wl.background = background;
		wl.fontSize = fontSize;
		wl.dirty = dirty;
		wl.styledFlag = styledFlag;
		return wl;
	}

	public boolean hasStyles()
	{
		return styledFlag;
	}

	public @NotNull String toPlainText()
	{
		return text.toString();
	}

	public @NotNull StyleRange[] getStyleRanges(final @NotNull Control context)
	{
		// The flush gives the trailing run with active attributes its range.
		if (dirty)
			flushPendingRange();

		final StyleRange[] result = new StyleRange[ranges.size()];
		int index = 0;
		for (final StyleRangeBuilder range : ranges)
			result[index++] = range.toStyleRange(context);
		return result;
	}

	public void applyTo(final @NotNull StyledText target)
	{
		target.setText(text.toString());
		target.setStyleRanges(getStyleRanges(target));
		// Closes any open background run so that it is applied; with no run open, the call returns
		// early.
		setLineBackground(null);
		final String targetText = target.getText();
		for (final BackgroundSpan bs : backgrounds)
		{
			final int lineStart = bs.start;
			if (lineStart >= targetText.length())
				continue;
			int lineEnd = bs.end;
			if (lineEnd >= targetText.length())
				lineEnd = targetText.length() - 1;
			final int index = target.getLineAtOffset(lineStart);
			final int count = target.getLineAtOffset(lineEnd) - index + 1;
			final Color advColor = ColorSpec.resolve(bs.color, target);
			target.setLineBackground(index, count, advColor);
		}
		applyBullets(target);
	}

	public void applyBullets(final @NotNull StyledText target)
	{
		final StyleRange bulletStyle = new StyleRange();
		// The glyph width of 20 reserves the bullet column; lines marked null get the same width
		// as a plain indent.
		bulletStyle.metrics = new GlyphMetrics(0, 0, 20);
		final Bullet bulletPattern = new Bullet(18, bulletStyle);
		bulletPattern.text = ".";
		final Bullet bulletPlaceholder = new Bullet(bulletStyle);
		for (final LineBulletMark b : bullets)
		{
			if (b.bullet != null)
			{
				// true selects the text bullet ".", and false selects the placeholder bullet built
				// from the same style.
				final Bullet pattern = b.bullet.booleanValue() ? bulletPattern : bulletPlaceholder;
				target.setLineBullet(b.line, 1, pattern);
			}
			else
				target.setLineIndent(b.line, 1, bulletStyle.metrics.width);
			// Wrapped lines are indented by the same width so they align with the bulleted text.
			// The same value is set once per mark.
			target.setWrapIndent(bulletStyle.metrics.width);
		}
	}

	private void flushPendingRange()
	{
		final int limit = text.length();
		// No text has been appended since the last flush, so there is nothing to record.
		if (rangeStart == limit)
			return;
		// A run whose attributes are all at their defaults gets no range, but rangeStart still
		// moves past it.
		if (bold || italic || underline || strikeOut || monospace || (foreground != null) || (background != null) || (fontSize != 0))
		{
			final int style = encodeStyleFlags();
			final StyleRangeBuilder range = new StyleRangeBuilder(rangeStart, limit - rangeStart, foreground, background, style, fontSize, monospace, underline, strikeOut, null);
			ranges.add(range);
		}
		rangeStart = limit;
	}

	private int encodeStyleFlags()
	{
		// Only bold and italic go into these SWT font style bits; the other attributes travel as
		// separate builder arguments.
		return (bold ? SWT.BOLD : 0) | (italic ? SWT.ITALIC : 0);
	}
}
