/*
 * Puts plain text in a wrapping label sized by AutoSizeComposite; each update escapes ampersands
 * so they show literally instead of marking mnemonics.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

final class WrappedLabel extends AutoSizeComposite<Label> {
  final Font font;

  WrappedLabel(String s, int maxDefaultWidth, int[] widths, Composite parent, Font font) {
    super(parent);
    // set before create(): it calls createControl(), which reads the font
    this.font = font;
    create(s, maxDefaultWidth, widths);
  }

  @Override
  protected Label createControl() {
    // SWT.WRAP lets the label break lines within the width hint set by create().
    Label label = new Label(this, SWT.WRAP);
    label.setFont(font);

    return label;
  }

  @Override
  protected void updateControl(String s, Label label) {
    label.setText(MnemonicText.escapeAmpersands(s));
  }
}
