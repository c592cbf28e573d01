/*
 * Column base class that sorts and renders nodes by their name, where nameOf supplies the string
 * used both for the natural-order comparison and for the cell's link data.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractNameColumn extends AbstractColumn {
  private final NameProvider nameProvider;

  protected AbstractNameColumn(@NotNull String name) {
    super(name);
    // Long names shown in the tooltip are truncated at the end.
    setTooltipSource(TextTruncator.END);
    nameProvider = null;
  }

  @Override
  public int compareWithOrder(@NotNull Object node1, @NotNull Object node2, boolean descending) {
    String nameA = nameOf(node1);
    String nameB = nameOf(node2);
    int comparison = Comparisons.compareNaturally(nameA, nameB);
    // applyOrder adjusts the natural comparison result for the descending flag.
    return Comparisons.applyOrder(comparison, descending);
  }

  @Override
  protected void addText(@NotNull Object node, @NotNull TextAttributes styledText) {
    styledText.setLinkData(nameOf(node));
  }

  @NotNull
  protected String nameOf(@NotNull Object node) {
    String name = nameProvider.getName(node);
    return name;
  }
}
