/*
 * Re-renders the panel on perspective layout changes through updateContent, which skips a panel
 * that is hidden.
 */
package norterex;

class LayoutChangeListener implements LayoutListener {
  final RichContentPanel panel;

  LayoutChangeListener(RichContentPanel panel) {
    this.panel = panel;
  }

  @Override
  public void layoutChanged() {
    this.panel.updateContent();
  }
}
