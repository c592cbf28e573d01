/*
 * Holds the style settings for one text span and turns them into an SWT StyleRange for a given
 * control. Color specs are resolved against that control. Fonts are looked up in the control's
 * data under a key built from size delta, style and bold flag, so each combination is created only
 * once per control. The control's dispose event releases each font made here.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StyleRangeBuilder {
  private final @Nullable ColorSpec foreground;
  private final @Nullable ColorSpec background;
  private final int fontStyle;
  private final int sizeDelta;
  private final boolean bold;
  private final boolean underlined;
  private final boolean strikeout;
  private final String linkData;
  private final int start;
  private final int length;

  public StyleRangeBuilder(
      int start,
      int length,
      @Nullable ColorSpec foreground,
      @Nullable ColorSpec background,
      int fontStyle,
      int sizeDelta,
      boolean bold,
      boolean underlined,
      boolean strikeout,
      @Nullable String linkData) {
    // Underline and link data cannot both be set, because a link range gets its underline from the
    // link style.
    Checks.check(!underlined || linkData == null);

    this.start = start;
    this.length = length;
    this.foreground = foreground;
    this.background = background;
    this.fontStyle = fontStyle;
    this.sizeDelta = sizeDelta;
    this.bold = bold;
    this.underlined = underlined;
    this.strikeout = strikeout;
    this.linkData = linkData;
  }

  public @NotNull StyleRange toStyleRange(@NotNull Control control) {
    Color foreground = ColorSpec.resolve(this.foreground, control);
    Color background = ColorSpec.resolve(this.background, control);
    StyleRange range = new StyleRange(start, length, foreground, background);
    range.strikeout = strikeout;
    // Link data forces an underline in the link style; a plain underline uses SWT.NORMAL as its
    // style.
    range.underline = linkData != null || underlined;
    range.underlineStyle = linkData != null ? SWT.UNDERLINE_LINK : SWT.NORMAL;
    range.data = linkData;
    range.font = getCachedFont(control, fontStyle, bold, sizeDelta);
    // This runs after the underline fields are filled in, so it sees the final link state.
    DpiUtil.applyLinkUnderlineColor(range, control.getDisplay());
    return range;
  }

  private static @Nullable Font getCachedFont(
      @NotNull Control control, int fontStyle, boolean bold, int sizeDelta) {
    // For example, size delta 2, style 1 and bold true give the key suffix "2.1.true".
    String key = "miratra.styledText.fontsCache." + sizeDelta + "." + fontStyle + "." + bold;
    Object cachedFont = control.getData(key);
    if (cachedFont instanceof Font) {
      return (Font) cachedFont;
    }

    final Display display = control.getDisplay();
    FontData[] fontData;
    // When bold is set, the base data comes from the event queue's default font rather than the
    // control's font; the weight itself still comes from fontStyle.
    if (bold) {
      fontData = UiThread.getEventQueue().getDefaultFont().getFontData();
    } else {
      fontData = control.getFont().getFontData();
    }
    Font font = new Font(display, scaleFontData(fontData, fontStyle, sizeDelta));
    control.setData(key, font);
    // The font lives as long as the control, so the cache entry never outlives it.
    control.addListener(SWT.Dispose, event -> font.dispose());
    return font;
  }

  private static @NotNull FontData[] scaleFontData(
      @NotNull FontData[] fontData, int fontStyle, int sizeDelta) {
    FontData[] newFontData = new FontData[fontData.length];
    for (int i = 0; i < newFontData.length; i++) {
      FontData item = fontData[i];
      // The height is clamped to at least 1; for example, height 9 with delta -10 gives 1, not -1.
      newFontData[i] =
          new FontData(item.getName(), Math.max(1, item.getHeight() + sizeDelta), fontStyle);
    }
    return newFontData;
  }
}
