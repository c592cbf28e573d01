/*
 * Shows parsed markup in a read-only, wrapping StyledText that AutoSizeComposite sizes to its
 * text. The child takes this composite's background and gets a link listener bound to the action
 * registry. Each update reparses the string and replaces both the text and its style ranges.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

final class MarkupTextControl extends AutoSizeComposite<StyledText> {
  final Font font;
  final ActionRegistry options;
  final MarkupParser parser;

  MarkupTextControl(String s, int maxDefaultWidth, int[] widths, Composite parent, Font font, ActionRegistry options, MarkupParser parser) {
    super(parent);
    // set before create(): it calls createControl() and updateControl(), which read these fields
    this.font = font;
    this.options = options;
    this.parser = parser;
    create(s, maxDefaultWidth, widths);
  }

  @Override
  protected StyledText createControl() {
    StyledText styledText = TextControls.createStyledText(this, font);
    ThemeHelper.setSkinClass("inherit", styledText);
    styledText.setBackground(getBackground());
    LinkListener.install(styledText, options);

    return styledText;
  }

  @Override
  protected void updateControl(String s, StyledText styledText) {
    TextControls.applyMarkup(s, parser, styledText);
  }
}
