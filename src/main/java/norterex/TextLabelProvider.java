/*
 * List field in a ResolveIssueDialog that labels each entry with its FieldValue's name. toLabel
 * casts the entry and delegates to textOf, which throws IllegalStateException when the name is
 * null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class TextLabelProvider extends ObjectListField {
  final ResolveIssueDialog owner;

  TextLabelProvider(ResolveIssueDialog owner, String label, Composite parent) {
    super(label, parent);
    this.owner = owner;
  }

  @NotNull
  protected String textOf(@NotNull FieldValue value) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      String text = value.getName();
      if (text == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return text;
      }
    }
  }

  /**
   * An entry that is not a FieldValue throws ClassCastException here.
   */
  @Override
  @NotNull
  protected String toLabel(@NotNull Object value) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      String text = this.textOf((FieldValue)value);
      if (text == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return text;
      }
    }
  }
}
