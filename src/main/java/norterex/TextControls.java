/*
 * Factory and measuring helpers for text controls. Wrapped labels and markup controls are both
 * built as AutoSizeComposite subclasses. computePreferredSize binary-searches a label width that
 * keeps a given height, and computeMaxWidth finds the widest word. applyMarkup parses markup into
 * plain text plus style ranges and bullets on a StyledText.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextControls {
  public static Control createWrappedLabel(String s, final Font font, int maxDefaultWidth, @NotNull Composite parent) {
    // Passes no widths array, so create() skips the per-word measuring.
    return createWrappedLabelWithWidths(MnemonicText.escapeAmpersands(s), font, maxDefaultWidth, null, parent);
  }

  public static Control createWrappedLabelWithWidths(String s, final Font font, int maxDefaultWidth, @Nullable int[] widths, @NotNull Composite parent) {
    return new WrappedLabel(s, maxDefaultWidth, widths, parent, font);
  }

  public static Control createMarkupControl(String s, final Font font, int maxDefaultWidth, @NotNull Composite parent, @NotNull ActionRegistry actionRegistry) {
    // Builds a fresh MarkupParser for each call and passes no widths.
    return createMarkupControlWithWidths(s, font, maxDefaultWidth, null, parent, new MarkupParser(), actionRegistry);
  }

  public static Control createMarkupControlWithWidths(String s, final Font font, int maxDefaultWidth, @Nullable int[] widths, @NotNull Composite parent, @NotNull MarkupParser markupParser, @NotNull ActionRegistry actionRegistry) {
    return new MarkupTextControl(s, maxDefaultWidth, widths, parent, font, actionRegistry, markupParser);
  }

  public static Point computePreferredSize(String text, int minDefaultWidth, int maxDefaultWidth, int hintHeight, Label testLabel, boolean shouldHeightMatch) {
    // Searches (minDefaultWidth, maxDefaultWidth] for the narrowest width at which testLabel's
    // wrapped height is at most hintHeight, assuming height only shrinks as width grows. The label
    // is measured as it stands; text is only logged.
    Assertions.check(minDefaultWidth < maxDefaultWidth);

    final Logger2 log = LoggerFactory.getLogger("q.textLabel.autoWrapping");

    int l = minDefaultWidth;
    int r = maxDefaultWidth;

    // l is treated as too narrow and r as wide enough. With l=100 and r=400 the probe is 250, and
    // a fitting height moves r to 250, so the range halves until the two are adjacent.
    while (r - l > 1) {
      int m = (l + 1 + r) / 2;
      Point preferredSize = testLabel.computeSize(m, -1);
      if (log.isDebugEnabled()) {
        log.debug(" preferredSize for width=" + m + ": " + preferredSize.x + "x" + preferredSize.y);
      }
      // When the height must match, a probe shorter than hintHeight means the exact height can't
      // be hit. The text is logged and the search stops, returning one past the current l.
      if (shouldHeightMatch && (preferredSize.y < hintHeight)) {
        log.error("error detecting size for the following text (maxDefaultWidth = " + maxDefaultWidth + ")");
        log.error(StringEscaper.quote(text));
        break;
      }
      if (preferredSize.y > hintHeight) {
        l = m;
      } else {
        r = m;
      }
    }

    // After a normal finish l+1 equals r, the narrowest fitting width. If max is min+1, the loop
    // never runs and max is returned.
    int w = l + 1;
    if (log.isDebugEnabled()) {
      log.debug(" preferredSize for '" + text + "': " + w + "x" + hintHeight);
    }

    return new Point(w, hintHeight);
  }

  public static Control createLabel(String s, @NotNull Font font, @NotNull Composite parent) {
    final Label res = new Label(parent, SWT.LEFT);
    res.setText(s);
    res.setFont(font);

    return res;
  }

  public static int computeMaxWidth(String text, Label label) {
    // Each word split on spaces and newlines is measured in turn, leaving the label showing the
    // last word. Empty or separator-only text gives 0.
    int w = 0;
    for (StringTokenizer tokenizer = new StringTokenizer(text, " \n", false); tokenizer.hasMoreTokens(); ) {
      String token = tokenizer.nextToken();
      label.setText(token);
      w = Math.max(w, Layouts.getSizeDefault(label).x);
    }

    return w;
  }

  @NotNull
  public static StyledText createStyledText(Composite parent, Font font) {
    StyledText styledText = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
    styledText.setCaret(null);
    styledText.setFont(font);

    return styledText;
  }

  public static void applyMarkup(String text, MarkupParser markupParser, StyledText styledText) {
    StyleRange baseRange = new StyleRange();
    // These 10-pixel glyph metrics become each bullet's size and the wrapped-line indent in
    // StyleRangeCollector.
    baseRange.metrics = new GlyphMetrics(0, 0, 10);
    AnnotatedTextBuilder annotatedTextBuilder = markupParser.parse(text);
    // The plain text has to be set before the collector runs, because its bullets and the style
    // ranges refer to this text's lines and offsets.
    styledText.setText(annotatedTextBuilder.getText());

    List textRanges = new ArrayList();
    annotatedTextBuilder.accept(new StyleRangeCollector(textRanges, styledText, baseRange));

    StyleRange[] styleRanges = (StyleRange[])textRanges.toArray(new StyleRange[textRanges.size()]);
    styledText.setStyleRanges(styleRanges);
  }
}
