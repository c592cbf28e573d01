/*
 * Gives tree items the lane colour of their branch in the commit graph. The color is null unless
 * the item is a RefItem and the unwrapped graph color scheme is a GraphLaneLayout.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

class RevealColorProvider implements TreeItemColorProvider {
  final GitLogGraph source;
  final LogView4 owner;

  RevealColorProvider(final LogView4 logView4, final GitLogGraph graphModel) {
    owner = logView4;
    source = graphModel;
  }

  @Override
  @Nullable
  public Color getColor(final TreeItem2 r) {
    if (!(r instanceof RefItem)) {
      return null;
    }

    // The color provider may be wrapped, so it is unwrapped before the type check.
    final CommitGraphColorScheme colorScheme = ColorProviderWrapper.unwrap(source.getColorProvider());
    if (!(colorScheme instanceof GraphLaneLayout)) {
      return null;
    }

    final BranchName branch = ((RefItem) r).getBranch();
    return ((GraphLaneLayout) colorScheme).getColorFor(branch);
  }
}
