/*
 * Supplies the right side's line color scheme: the right pane's line styles once that pane exists,
 * otherwise the ruler's default labels.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RightSplitContext extends SideDiffColorScheme {
  final SplitPanel owner;

  RightSplitContext(SplitPanel owner, boolean match, NodeResolver2 map, DiffColors _diffColors) {
    super(match, map, _diffColors);
    this.owner = owner;
  }

  @NotNull
  @Override
  protected LineLabelProvider getColorScheme() {
    LineLabelProvider scheme = owner.owner.rightPane != null ? owner.owner.rightPane.getLineStyles() : LineNumberRuler.defaultLabels;
    // A null from getLineStyles fails here with IllegalStateException, so it never reaches a
    // caller.
    if (scheme == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return scheme;
  }
}
