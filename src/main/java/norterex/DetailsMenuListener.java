/*
 * Context-menu builder for the line-history table. It adds the line menu only for a single
 * selected line. Unlike the compare tab's builder, it has no blame item and no preceding-line
 * command.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class DetailsMenuListener implements LinesListener
  {
  final LineHistoryTab panel;

  DetailsMenuListener(LineHistoryTab panel)
    {
    this.panel = panel;
    }

  @Override
  public void onLinesChanged(MenuBuilder builder, @NotNull List lines)
    {
    /*
     * check selection count
     */
    if (lines.size() == 1)
      builder.addIfPresent(panel.owner.createMenu(panel.owner.revision, (LineHistoryEntry) lines.get(0)));

    builder.refreshDirty();

    builder.addNonDefault(panel.owner.createCopyShaMenu(lines));
    builder.addNonDefault(panel.owner.createCopyDetailsMenu(lines));
    }
  }
