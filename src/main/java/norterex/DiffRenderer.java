/*
 * Draws change decorations and whitespace symbols over an SWT QStyledText and computes its
 * per-line style ranges. install hooks a renderer into two callbacks: the Paint listener calls
 * drawLines and the line-style listener calls applyStyles, and both do nothing while the pane
 * reports its text as changing. drawLines goes through the painted lines and draws insertion bars,
 * half-transparent separators and scroll arrows, plus whitespace and line-ending symbols when the
 * indent is non-zero. applyStyles merges a line color or per-character history styles with
 * decoration backgrounds into run-compressed ranges. Symbol strings are read from properties once,
 * at class load.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import com.miratra.q.core.prop.BooleanProperty;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiffRenderer
{
	private static final BooleanProperty drawEofProp = new DrawEofProperty();
	private static final String lfSymbol = new LfSymbolProperty().getValue();
	private static final String crSymbol = new CrSymbolProperty().getValue();
	private static final String tabSymbol = new TabSymbolProperty().getValue();
	private static final String spaceSymbol = new SpaceSymbolProperty().getValue();

	private final QStyledText text;
	private final DiffDocument document;
	private final ChangeColors colors;
	private final ColorProvider5 colorProvider;

	/**
	 * Installs a renderer for {@code editorPane}.
	 */
	public static void install( @NotNull TextEditorPane editorPane, @NotNull ColorProvider5 colorProvider )
	{
		QStyledText qText = editorPane.getStyledText();
		// The pane serves as the DiffDocument and its style provider as the ChangeColors, so
		// decorations and colors both come from this pane.
		final DiffRenderer renderer = new DiffRenderer( qText, editorPane, editorPane.getStyleProvider(), colorProvider );
		
		// Paint it
		qText.addListener( SWT.Paint, (Event event) -> {
			if ( editorPane.isTextChanging() )
			{
				return;
			}

			// The indent picks the whitespace mode in drawLines: 0 draws no symbols, 2 draws the
			// compact form, and any other value marks every space and tab.
			int indent = editorPane.getIndent();
			
			renderer.drawLines( event, indent );
		} );

		// Syntax highlight it
		qText.addLineStyleListener( lineStyle -> {
			if ( editorPane.isTextChanging() )
			{
				return;
			}
			renderer.applyStyles( lineStyle, editorPane.getHistory() );
		} );		
	}

	public DiffRenderer( @NotNull QStyledText text, @NotNull DiffDocument document, @NotNull ChangeColors colors,
			@NotNull ColorProvider5 colorProvider )
	{
		this.text = text;
		this.document = document;
		this.colors = colors;
		this.colorProvider = colorProvider;
	}

	public void drawLines( Event event, int indent )
	{
		event.gc.setFont( text.getFont() );
		FontMetrics fontMetrics = event.gc.getFontMetrics();
		// Width of one character
		int charWidth = (int)FontMetricsUtil.averageCharWidth( fontMetrics );

		// Get the start and end offset of the selection
		Point selection = text.getSelection();
		int selectionStart = selection.x;
		int selectionEnd = selection.y;

		int startLine = text.getLineIndex( event.y );
		int endLine = text.getLineIndex( event.y + event.height );
		int clientAreaWidth = text.getClientArea().width;
		
		text.getLineCount();

		for ( int lineIndex = startLine; lineIndex <= endLine; ++lineIndex )
		{
			int lineStartOffset = text.getOffsetAtLine( lineIndex );
			String lineText = text.getLine( lineIndex );
			// Height of the line band including its spacing, less one pixel; it sizes the bars and
			// arrow boxes and places the bottom separator.
			int lineHeight = text.getLineHeight( lineIndex ) + text.getLineSpacingAt( lineIndex ) - 1;

			event.gc.setForeground( text.getForeground() );

			LineStyle leftArrowColor = null;
			LineStyle rightArrowColor = null;

			// default background color of text line
			Color lineBackgroundColor = text.getLineBackground( lineIndex );
			if ( lineBackgroundColor == null )
			{
				lineBackgroundColor = colors.getBlockColor( text.getEditable() );
			}
			// set when a highlighted style determines the line background
			LineStyle trailingStyle = null;
			List<LineStyle> lineStyles = colors.getDecorations( lineIndex, document );
			for ( LineStyle lineStyle : lineStyles )
			{
				int rangeStart = lineStartOffset + lineStyle.lineStart;
				Point startPoint = locationAt( rangeStart );
				Point endPoint = locationAt( lineStartOffset + lineStyle.lineEnd );
				if ( startPoint == null )
				{
					return;
				}

				// don't highlight selected characters
				boolean drawCharacterBefore = rangeStart <= selectionStart || selectionEnd < rangeStart;
				// An empty range (start equals end) is drawn as a 2-pixel bar straddling its
				// offset unless it lies inside the selection; with a selection of 5..9, starts 7
				// and 9 draw nothing while 5 and 10 do.
				if ( lineStyle.lineStart == lineStyle.lineEnd && drawCharacterBefore )
				{
					event.gc.setBackground( lineStyle.foreground );
					event.gc.fillRectangle( startPoint.x - 1, startPoint.y, 2, lineHeight );
				}

				if ( endPoint != null )
				{
					// A range that begins left of the viewport and ends within the first character
					// width marks a left arrow, and the last such style wins. A range starting
					// within the last character width and running past the right edge marks a
					// right arrow, and the first such style wins.
					if ( startPoint.x < 0 && endPoint.x <= charWidth )
					{
						leftArrowColor = lineStyle;
					}
					if ( startPoint.x >= clientAreaWidth - charWidth && endPoint.x > clientAreaWidth && rightArrowColor == null )
					{
						rightArrowColor = lineStyle;
					}
				}

				// With no end location, or an end on a lower visual row, a highlighted style takes
				// over the line background and becomes the trailing style; any other style gets a
				// bar at its start.
				if ( endPoint == null || startPoint.y < endPoint.y )
				{
					if ( lineStyle.highlighted )
					{
						lineBackgroundColor = lineStyle.foreground;
						trailingStyle = lineStyle;
					}
					else
					{
						event.gc.setBackground( lineStyle.foreground );
						event.gc.fillRectangle( startPoint.x - 1, startPoint.y, 2, lineHeight );
					}
				}
			}

			// separator lines are drawn half-transparent
			event.gc.setBackground( lineBackgroundColor );
			int savedAlpha = event.gc.getAlpha();
			// Alpha 128 of 255 halves the separators' opacity; restoring it afterwards keeps the
			// whitespace symbols and arrows opaque.
			event.gc.setAlpha( 128 );
			Point point = locationAt( lineStartOffset );
			if ( point == null )
			{
				return;
			}
			int top = point.y;
			int bottom = top + lineHeight;
			boolean isActiveLine = lineIndex == text.getLineAtOffset( text.getCaretOffset() );

			Color c;
			// The color from getLineBackground is drawn across the top edge and the one from
			// getLineForeground across the bottom edge; a null color skips that edge.
			c = colors.getLineBackground( lineIndex, document, isActiveLine );
			if ( c != null )
			{
				event.gc.setForeground( c );
				event.gc.drawLine( 0, top, clientAreaWidth, top );
			}

			c = colors.getLineForeground( lineIndex, document, isActiveLine );
			if ( c != null )
			{
				event.gc.setForeground( c );
				event.gc.drawLine( 0, bottom, clientAreaWidth, bottom );
			}
			
			event.gc.setAlpha( savedAlpha );

			if ( indent != 0 )
			{
				boolean isCompact = indent == 2; 
				List<LineStyle> listLineStyles = null;
				// highlights are only passed in compact mode
				if ( isCompact && colors.isHighlighting() )
				{
					listLineStyles = lineStyles;
				}
				// Whether a highlighted style ran past this line is passed on; the returned text
				// is drawn as a line-ending symbol only if it is \n, \r\n or \r.
				String trailingText = colors.getHoverText( text, lineIndex, trailingStyle != null );
				drawLineText( lineStartOffset, lineText, trailingText, top, isCompact, listLineStyles, colors, event.gc, text );
			}

			if ( leftArrowColor != null )
			{
				drawArrow( event.gc, clientAreaWidth, top, lineHeight, leftArrowColor.background, true, event.display );
			}
			if ( rightArrowColor != null )
			{
				drawArrow( event.gc, clientAreaWidth, top, lineHeight, rightArrowColor.background, false, event.display );
			}
		}
	}

	// Builds the style ranges of a line from the line color or the history styles,
	// overlaid with the backgrounds of the line styles.
	public void applyStyles( LineStyleEvent event, @Nullable ContentHistory history )
	{
		int lineIndex = text.getLineAtOffset( event.lineOffset );
		int lineEventCharOffset = event.lineOffset - text.getOffsetAtLine( lineIndex );

		// The size reduces to lineText.length(): one slot per character, each holding that
		// character's StyleRange or null.
		StyleRange[] ranges = new StyleRange[event.lineOffset + event.lineText.length() - event.lineOffset];
		Color c = colors.getBackground( lineIndex, document );
		colors.getBackground( lineIndex, document );
		// A line-wide color takes precedence; history styles are consulted only when it is null,
		// and characters without a style stay null.
		if ( c != null )
		{
			// add base color
			for ( int i = 0; i < event.lineText.length(); ++i )
			{
				setRangeStyle( ranges, i, c, null );
			}
		}
		else if ( history != null )
		{
			// add TextStyle2 colors
			for ( int i = 0; i < ranges.length; ++i )
			{
				TextStyle2 style = history.styleAt( lineIndex, lineEventCharOffset + i );
				if ( style != null )
				{
					setRangeStyle( ranges, i, colorProvider.colorFor( style ), null );
				}
			}
		}

		// add the backgrounds of the line styles
		List<LineStyle> bold = colors.getDecorations( lineIndex, document );
		for ( LineStyle element : bold )
		{
			// Decorations are clipped to the line length and put their foreground color in as the
			// background, keeping the foreground already set for that character.
			for ( int i = element.lineStart; i < Math.min( element.lineEnd, event.lineText.length() ); ++i )
			{
				StyleRange current = ranges[i];
				setRangeStyle( ranges, i, current != null ? current.foreground : null, element.foreground );
			}
		}

		// count the number of appropriate ranges
		int maxStyleCount = 0;
		StyleRange lastStyle = null;
		// Adjacent slots with equal colors share one StyleRange object (see setRangeStyle), so
		// counting identity changes counts the runs.
		for ( StyleRange current : ranges )
		{
			if ( current != null && current != lastStyle )
			{
				++maxStyleCount;
				lastStyle = current;
			}
		}
		event.ranges = new int[maxStyleCount * 2];
		event.styles = new StyleRange[maxStyleCount];

		lastStyle = null;
		int currentStyle = 0;
		// Runs one past the end so the sentinel null closes the last run; entries are pairs of
		// absolute start and length, so with lineOffset 100 and slots A A B this gives ranges
		// {100,2,102,1} and styles {A,B}.
		for ( int i = 0; i <= ranges.length; ++i )
		{
			StyleRange current = i == ranges.length ? null : ranges[i];
			if ( current != lastStyle )
			{
				if ( lastStyle != null )
				{
					event.ranges[currentStyle * 2 - 1] = event.lineOffset + i - 1 - event.ranges[currentStyle * 2 - 2] + 1;
					lastStyle = null;
				}
				if ( current != null )
				{
					event.ranges[currentStyle * 2] = event.lineOffset + i;
					event.styles[currentStyle] = current;
					lastStyle = current;
					currentStyle += 1;
				}
			}
		}
	}

	@Nullable
	private Point locationAt( int offset )
	{
		// Offsets 0 through the character count are valid, the count itself being the position
		// after the last character; anything else yields null.
		if ( offset < 0 || offset > text.getCharCount() )
		{
			return null;
		}
		return text.getLocationAtOffset( offset );
	}

	/**
	 * Draws a box one character wide at the left or right edge, filled with the given color and
	 * outlined in black, holding a triangle in the text foreground that points to that side.
	 */
	private void drawArrow( GC gc, int clientAreaWidth, int top, int lineHeight, Color background, boolean left, Display display )
	{
		gc.setBackground( background );
		gc.setForeground( display.getSystemColor( SWT.COLOR_BLACK ) );
		int monoWidth = (int)FontMetricsUtil.averageCharWidth( gc.getFontMetrics() );
		int arrowLeft = left ? 0 : clientAreaWidth - monoWidth - 1;
		gc.fillRectangle( arrowLeft, top, monoWidth, lineHeight );
		gc.drawRectangle( arrowLeft, top, monoWidth, lineHeight );

		int xShift = (int)(monoWidth * 0.3);
		int yShift = (int)(lineHeight * 0.3);
		int arrowTopConnectionX = left ? monoWidth / 2 : clientAreaWidth - monoWidth / 2;
		int arrowY = top + lineHeight / 2;

		// Example: left, monoWidth 10, lineHeight 20 and top 0 give centre (5,10), shifts 3 and 6,
		// and points (8,4), (2,10), (8,16), a triangle whose tip points left.
		int arrowLeftSideX = arrowTopConnectionX + (left ? -xShift : xShift);
		int arrowRightSideX = arrowTopConnectionX + (left ? xShift : -xShift);
		int arrowBottomSideY = arrowY - yShift;
		int arrowTopSideY = arrowY + yShift;

		gc.setBackground( text.getForeground() );
		gc.fillPolygon( new int[] { arrowRightSideX, arrowBottomSideY, arrowLeftSideX, arrowY, arrowRightSideX,
				arrowTopSideY } );
	}

	/**
	 * Compact mode marks trailing whitespace, plus whitespace inside the highlight ranges before
	 * it; otherwise every space and tab is marked. Spaces collect into run and flushText draws
	 * them at the first space's offset, while each tab flushes the run and draws its own marker.
	 */
	private static void drawLineText( int lineStartOffset, String lineText, @Nullable String trailingText, int top,
			boolean drawCompact, @Nullable List<LineStyle> highlights, ChangeColors colors, GC gc, QStyledText text )
	{
		StringBuilder run = new StringBuilder();
		if ( drawCompact )
		{
			gc.setForeground( colors.getSelectionColor() );

			// get whitespace characters at the end
			int i = lineText.length();
			// Scans back from the end; i stops on the last non-whitespace character, or -1 for an
			// all-whitespace line. For "ab  ", i ends at 1 and two space symbols are drawn from
			// offset 2.
			while ( i-- > 0 )
			{
				char c = lineText.charAt( i );
				if ( c == '\t' )
				{
					flushText( run, lineStartOffset + i + 1, gc, text );
					drawTabMarker( gc, text.getTextBounds( lineStartOffset + i, lineStartOffset + i ) );
				}
				else if ( c == ' ' )
				{
					run.insert( 0, spaceSymbol );
				}
				else
				{
					break;
				}
			}

			// draw the collected trailing space markers
			flushText( run, lineStartOffset + i + 1, gc, text );

			// if ranges exists, it is necessary to paint whitespace within those ranges
			if ( highlights != null && highlights.size() > 0 )
			{
				gc.setForeground( colors.getCaretColor() );
				Iterator<LineStyle> iter = highlights.iterator();
				// Ranges are consumed forward only, so they must be ordered by lineStart; a range
				// already passed is never revisited.
				LineStyle range = iter.next();
				int runStart = 0;

				outer:
				for ( int charIndex = 0, offset = lineStartOffset; charIndex < i; ++charIndex, ++offset )
				{
					for ( ;; )
					{
						if ( charIndex < range.lineStart )
						{
							flushText( run, runStart, gc, text );
							break;
						}

						if ( charIndex >= range.lineEnd )
						{
							if ( iter.hasNext() )
							{
								range = iter.next();
								continue;
							}
							break outer;
						}

						char c = lineText.charAt( charIndex );
						if ( c == '\t' )
						{
							flushText( run, runStart, gc, text );
							drawTabMarker( gc, text.getTextBounds( offset, offset ) );
						}
						else if ( c == ' ' )
						{
							if ( run.length() == 0 )
							{
								runStart = offset;
							}
							run.append( spaceSymbol );
						}
						else
						{
							flushText( run, runStart, gc, text );
						}
						break;
					}
				}
				flushText( run, runStart, gc, text );
			}
		}
		else
		{
			Assertions.check( highlights == null );
			gc.setForeground( colors.getCaretColor() );
			int runStart = 0;
			int len = lineText.length();
			for ( int i = 0; i < len; ++i )
			{
				char c = lineText.charAt( i );
				if ( c == '\t' )
				{
					flushText( run, runStart, gc, text );
					drawTabMarker( gc, text.getTextBounds( lineStartOffset + i, lineStartOffset + i ) );
				}
				else if ( c == ' ' )
				{
					if ( run.length() == 0 )
					{
						runStart = lineStartOffset + i;
					}
					run.append( spaceSymbol );
				}
				else
				{
					flushText( run, runStart, gc, text );
				}
			}
			flushText( run, runStart, gc, text );
		}

		if ( drawEofProp.getValue() && trailingText != null )
		{
			gc.setForeground( colors.getCaretColor() );
			drawLineEnding( gc, trailingText, text.getLocationAtOffset( lineStartOffset + lineText.length() ).x, top );
		}
	}

	/**
	 * Draws the buffered symbols with a transparent background at the location of the given
	 * absolute offset, then empties the buffer; an empty buffer draws nothing.
	 */
	private static void flushText( StringBuilder buffer, int index, GC gc, QStyledText text )
	{
		if ( buffer.length() > 0 )
		{
			Rectangle bounds = text.getTextBounds( index, index );
			gc.drawText( buffer.toString(), bounds.x, bounds.y, true );
			buffer.setLength( 0 );
		}
	}

	/**
	 * Reuses the previous slot's StyleRange when both colors are the same objects, which lets
	 * applyStyles count runs by identity; equal but distinct Color objects start a new run. Start
	 * and length stay -1 because SWT takes offsets from event.ranges instead.
	 */
	private static void setRangeStyle( StyleRange[] ranges, int i, @Nullable Color foreground, @Nullable Color background )
	{
		if ( i == 0 )
		{
			ranges[i] = new StyleRange( -1, -1, foreground, background );
			return;
		}
		StyleRange last = ranges[i - 1];
		if ( last != null && last.foreground == foreground && last.background == background )
		{
			ranges[i] = last;
		}
		else
		{
			ranges[i] = new StyleRange( -1, -1, foreground, background );
		}
	}

	private static void drawTabMarker( GC gc, Rectangle bounds )
	{
		gc.drawText( tabSymbol, bounds.x, bounds.y, true );
	}

	/**
	 * Any text other than \n, \r\n and \r draws nothing.
	 */
	private static void drawLineEnding( GC gc, String text, int x, int top )
	{
		String ending;
		if ( text.equals( "\n" ) )
		{
			ending = lfSymbol;
		}
		else if ( text.equals( "\r\n" ) )
		{
			ending = crSymbol + lfSymbol;
		}
		else if ( text.equals( "\r" ) )
		{
			ending = crSymbol;
		}
		else
		{
			return;
		}

		// The symbol is drawn opaque, so the box behind it is filled with the GC background, which
		// drawLines last set to the line background color.
		gc.drawString( ending, x, top, false );
	}
}
