/*
 * Caret listener that ignores its line, position and offset arguments and refreshes the owning
 * frame on every caret move.
 */
package norterex;

class CompareCaretListener implements CaretListener
  {
  final CompareTab panel;

  CompareCaretListener(CompareTab panel)
    {
    this.panel = panel;
    }

  @Override
  public void caretMoved(int line, int pos, int offset)
    {
    // update line
    panel.owner.onRefresh();
    }
  }
