/*
 * Supplies the left side's line color scheme: the left pane's line styles once that pane exists,
 * otherwise the ruler's default labels.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LeftSplitContext extends SideDiffColorScheme {
  final SplitPanel owner;

  LeftSplitContext(SplitPanel owner, boolean match, NodeResolver2 map, DiffColors _diffColors) {
    super(match, map, _diffColors);
    this.owner = owner;
  }

  @NotNull
  @Override
  protected LineLabelProvider getColorScheme() {
    LineLabelProvider scheme = owner.owner.leftPane != null ? owner.owner.leftPane.getLineStyles() : LineNumberRuler.defaultLabels;
    // A null from getLineStyles fails here with IllegalStateException, so it never reaches a
    // caller.
    if (scheme == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return scheme;
  }
}
