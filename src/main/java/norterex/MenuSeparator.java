package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A separator between the items of a menu structure. All separators are equal, so removing one
 * from a list of items can be done with any separator.
 */
public class MenuSeparator implements MenuStructureItem {

  public static MenuSeparator create() {
    return new MenuSeparator();
  }

  @Override
  public void accept(@NotNull final ItemVisitor visitor) {
    visitor.visitSeparator();
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof MenuSeparator;
  }

  @Override
  public int hashCode() {
    return MenuSeparator.class.hashCode();
  }

  @Override
  public String toString() {
    return "separator";
  }

  @Override
  public void writeTo(@NotNull final ValueWriter writer) {
    /* a separator has nothing to store */
  }

  @Override
  public void readFrom(@NotNull final ValueReader reader) {
    /* a separator has nothing to read */
  }
}
