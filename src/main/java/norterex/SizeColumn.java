package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * File table column with the length of each file in bytes; rows sort by the length, not by its
 * text.
 */
final class SizeColumn extends TextColumn {
  SizeColumn() {
    super("Size");
  }

  @Override
  @NotNull
  public String computeText(@NotNull Object node) {
    // The rows of the file table are the nodes' file entries.
    return String.valueOf(((NodeEntry)node).getLength());
  }

  @Override
  public int compareWithOrder(@NotNull Object node1, @NotNull Object node2, boolean ascending) {
    return Comparisons.applyOrder(Comparisons.compareLongs(((NodeEntry)node1).getLength(), ((NodeEntry)node2).getLength()), ascending);
  }
}
