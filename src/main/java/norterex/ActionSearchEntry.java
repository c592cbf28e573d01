/*
 * Pairs a display text with its UiAction for a searchable action list: column 0 draws the text,
 * column 1 draws the action's keystroke, and getTone turns the action's selectable and selected
 * flags into a TriState2.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ActionSearchEntry {
  public ActionSearchEntry(@NotNull String text, @NotNull UiAction state) {
    text_ = text;
    state_ = state;
  }

  public void render(int part, @NotNull TextAttributes attributes) {
    ColorSpec s = FilterableListPanel.getSeparatorStyle();

    if (part == 0) {
      if (!state_.isEnabled()) {
        attributes.setForeground(s);
      }

      // "path | name" is shown as "name (path)"
      int pos = text_.lastIndexOf(" | ");

      // Because the test is pos > 0, a separator at index 0 leaves the text unsplit. For "File |
      // Open" the name "Open" comes first, then the separator style is set, then " (File)".
      if (pos > 0) {
        attributes.setLinkData(text_.substring(pos + " | ".length()));
        attributes.setForeground(s);
        attributes.setLinkData(" (");
        attributes.setLinkData(text_.substring(0, pos));
        attributes.setLinkData(")");
      } else {
        attributes.setLinkData(text_);
      }
    } else if (part == 1) {
      Accelerator acc = state_.getKeystroke();

      if (acc != null) {
        attributes.appendColored(acc.getText(), s);
      }
    }
  }

  /**
   * UNSET when the action cannot be selected at all; otherwise TRUE or FALSE follows isSelected.
   */
  public TriState2 getTone() {
    if (!state_.isSelectable()) {
      return TriState2.UNSET;
    }

    return state_.isSelected() ? TriState2.TRUE : TriState2.FALSE;
  }

  final String text_;
  final UiAction state_;
}
