/*
 * Formats line-change counts through CountStatusFormatter and places the resulting summary
 * straight into the SWT label as its text.
 */
package norterex;

import org.eclipse.swt.widgets.Label;

class LabelStatusSink extends CountStatusFormatter {
  final Label label;
  final AbstractPanel owner;

  LabelStatusSink(AbstractPanel owner, Label label) {
    this.owner = owner;
    this.label = label;
  }

  @Override
  protected void setText(String txt) {
    label.setText(txt);
  }
}
