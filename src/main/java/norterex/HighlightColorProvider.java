/*
 * Colors single-line stripes for line states: the style found by TokenStyleLookup is turned into a
 * color through TableRowColoring, and the last flag selects the alternate shade.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HighlightColorProvider implements StripeColorProvider<LineState> {
  private final BlameColorScheme theme;

  public HighlightColorProvider(@NotNull BlameColorScheme theme) {
    this.theme = theme;
  }

  @Override
  public int getStart(LineState lineState) {
    return lineState.lineIndex();
  }

  @Override
  public int getEnd(LineState lineState) {
    // Each stripe spans one line, e.g. line index 4 gives start 4 and end 5.
    return lineState.lineIndex() + 1;
  }

  @Override
  @Nullable
  public Color getColor(@NotNull LineState lineState) {
    MatchKind styleSpec = TokenStyleLookup.find(lineState);
    // When no style is found, this line gets no color.
    return styleSpec == null ? null : TableRowColoring.colorFor(styleSpec, theme, false, false);
  }

  @Override
  @Nullable
  public Color getAlternateColor(@NotNull LineState lineState) {
    MatchKind styleSpec = TokenStyleLookup.find(lineState);
    return styleSpec == null ? null : TableRowColoring.colorFor(styleSpec, theme, false, true);
  }
}
