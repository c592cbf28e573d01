package norterex;

/**
 * Refreshes the owner on every caret move, so that line-dependent state follows the caret.
 */
class CaretMoveListener2 implements CaretListener
  {
  final CompareTab panel;

  CaretMoveListener2(CompareTab panel)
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
