/*
 * Column headed "Text" that adapts the untyped LabelColumn callbacks to LogEntry2, casting each
 * row before use. There are three routes to the entry. computeLabel returns the entry's title,
 * addText lets the entry write its own text into the attributes, and paintCell lets the entry
 * apply itself to the attributes. How the cell looks is therefore decided by LogEntry2, not by
 * this column.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubjectColumn extends LabelColumn {
  public SubjectColumn() {
    super("Text");
  }

  /**
   * The title may be null, and it is returned as it is.
   */
  @Nullable
  protected String getLabel(@NotNull LogEntry2 item) {
    if (item == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      return item.getTitle();
    }
  }

  protected void renderText(@NotNull LogEntry2 item, @NotNull TextAttributes attributes) {
    if (item == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (attributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      // Uses writeTo, which is a different call from the apply used on the paintCell route.
      item.writeTo(attributes);
    }
  }

  /**
   * Reached from paintCell after the row has been cast.
   */
  public void renderLabel(@NotNull LogEntry2 item, int column, @NotNull TextAttributes attributes) {
    if (item == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (attributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      item.apply(attributes);
    }
  }

  @Override
  protected void addText(@NotNull Object item, @NotNull TextAttributes attributes) {
    if (item == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (attributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      // The cast fails with a ClassCastException for rows that are not LogEntry2.
      this.renderText((LogEntry2)item, attributes);
    }
  }

  @Override
  @Nullable
  protected String computeLabel(@NotNull Object item) {
    if (item == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      return this.getLabel((LogEntry2)item);
    }
  }

  @Override
  public void paintCell(@NotNull Object value, int column, @NotNull TextAttributes attributes) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (attributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      this.renderLabel((LogEntry2)value, column, attributes);
    }
  }
}
