/*
 * Builds the context menu for the selected lines of the compare tab's annotate view. A blame item
 * and a line menu are added only when exactly one line is selected. The preceding-line command is
 * always added, followed by the copy-SHA and copy-details items.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CompareMenuListener implements LinesListener
  {
  final CompareTab panel;

  CompareMenuListener(CompareTab panel)
    {
    this.panel = panel;
    }

  @Override
  public void onLinesChanged(MenuBuilder builder, @NotNull List lines)
    {
    /*
     * check single selection
     */
    if (lines.size() == 1)
      {
      // The list is raw, so its entries must be LineHistoryEntry objects or this cast fails.
      LineHistoryEntry l = (LineHistoryEntry) lines.get(0);
      builder.addIfPresent(panel.owner.createBlame(panel.owner.revision, l, panel.owner.settings, panel.owner.toolbar));
      builder.addIfPresent(panel.owner.createMenu(panel.owner.revision, l));
      }

    // Ties the builder to the annotate content's actions, so the command id added next resolves to
    // a registered action.
    MenuAccessor menu = new MenuAccessor(builder, panel.owner.annotateContent.requireActions());

    menu.addItem(HistoryCommands.commitPrecedingLineCommand);
    builder.refreshDirty();

    builder.addNonDefault(panel.owner.createCopyShaMenu(lines));
    builder.addNonDefault(panel.owner.createCopyDetailsMenu(lines));
    }
  }
