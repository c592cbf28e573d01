/*
 * Holds the canvas that AbstractTable paints on, together with the colours used for plain, light
 * and selected rows. The constructor sets defaults from the display and from blended selection
 * colours. applySkin replaces each colour whose key the theme source defines and keeps the current
 * one otherwise. isAvailable reports the owning table's enabled flag.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

class TableCanvas extends Composite implements FocusableControl, Skinnable {
  /**
   * Initialised after the superclass constructor and before the constructor body, so the selection
   * foregrounds below copy it.
   */
  Color foreground = this.getForeground();
  Color lightForeground;
  Color selectionForeground;
  Color unfocusedSelectionForeground;
  Color lightBackground;
  Color selectionBackground;
  Color unfocusedSelectionBackground;
  final AbstractTable owner;

  public TableCanvas(AbstractTable container, Composite parent, int style) {
    super(parent, 536871424 | style);
    this.lightForeground = this.getDisplay().getSystemColor(16);
    this.selectionForeground = this.foreground;
    this.unfocusedSelectionForeground = this.foreground;
    this.lightBackground = (new RgbColor(248, 248, 248)).toColor(this.getDisplay());
    this.selectionBackground = DpiUtil.blendSelection(this.getDisplay(), true).toColor(this.getDisplay());
    this.unfocusedSelectionBackground = DpiUtil.blendSelection(this.getDisplay(), false).toColor(this.getDisplay());
    this.owner = container;
  }

  @Override
  public void applySkin(KeyedColorSource source) {
    this.foreground = this.themeColor(source, "table.foreground", this.foreground);
    this.lightForeground = this.themeColor(source, "table.auxiliary.foregroundLight", this.lightForeground);
    // The selection foregrounds fall back to the table foreground, which may have just been
    // themed, rather than to their previous values.
    this.selectionForeground = this.themeColor(source, "selection.foreground", this.foreground);
    this.unfocusedSelectionForeground = this.themeColor(source, "selection.foreground.unfocused", this.foreground);
    this.lightBackground = this.themeColor(source, "table.auxiliary.backgroundLight", this.lightBackground);
    this.selectionBackground = this.themeColor(source, "selection.background", this.selectionBackground);
    // The unfocused selection background is looked up under a key from DpiUtil and stays unchanged
    // when that key is absent.
    Color color = source.getColor(DpiUtil.selectionBackgroundKey(false));
    if (color != null) {
      this.unfocusedSelectionBackground = color;
    }

  }

  @Override
  public boolean isAvailable() {
    return this.owner.enabled;
  }

  private Color themeColor(KeyedColorSource source, String key, Color fallback) {
    Color result = source.getColor(key);
    return result != null ? result : fallback;
  }
}
