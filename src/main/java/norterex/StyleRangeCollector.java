/*
 * Turns the spans reported while walking parsed markup into StyleRange objects. It appends them to
 * a list owned by the caller, which applies them afterwards. At each reported line break it sets a
 * bullet and a wrap indent directly on the StyledText.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

final class StyleRangeCollector implements SpanListener {
  final List ranges;
  final StyledText text;
  final StyleRange baseRange;

  StyleRangeCollector(List textRanges, StyledText styledText, StyleRange baseRange) {
    this.ranges = textRanges;
    this.text = styledText;
    this.baseRange = baseRange;
  }

  @Override
  public void onStyle(int start, int length, boolean bold, boolean italic, boolean underline, boolean strike) {
    StyleRange format = new StyleRange();
    format.start = start;
    // The second argument is used as the span's end offset, so the length is end minus start:
    // start 4 and 9 give a five-character range.
    format.length = length - start;

    if (strike) {
      format.font = UiThread.getEventQueue().getMonospaceFont();
    }
    // The last flag marks `code` spans, shown through the monospace font, not fontStyle, so only
    // bold and italic are set here.
    format.fontStyle = (bold ? SWT.BOLD : 0) | (italic ? SWT.ITALIC : 0);
    format.underline = underline;

    ranges.add(format);
  }

  @Override
  public void onLink(int start, int length, String link) {
    StyleRange range = new StyleRange();
    range.start = start;
    // Same end-minus-start rule as onStyle. The link target rides in the range's data, drawn with
    // the link underline style.
    range.length = length - start;
    range.underline = true;
    range.underlineStyle = SWT.UNDERLINE_LINK;
    range.data = link;

    DpiUtil.applyLinkUnderlineColor(range, text.getDisplay());

    ranges.add(range);
  }

  @Override
  public void onLineBreak(int offset, int lineIndex) {
    // The bullet copies baseRange, and its glyph metrics width (10 pixels from applyMarkup) also
    // sets the wrap indent, so wrapped lines line up after the bullet.
    Bullet bullet = new Bullet(baseRange);
    text.setLineBullet(lineIndex, 1, bullet);
    text.setLineWrapIndent(lineIndex, 1, baseRange.metrics.width);
  }
}
