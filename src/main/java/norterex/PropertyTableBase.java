/*
 * Text column for Property rows. The untyped overrides cast each row to Property and forward to
 * the typed final methods for rendering, comparing and painting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class PropertyTableBase extends TextColumn {
  protected PropertyTableBase(String title) {
    super(title);
  }

  protected final void renderProperty(@NotNull Property property, @NotNull TextAttributes attributes) {
    // Changed properties are drawn bold before their text is added.
    if (property.isChanged()) {
      attributes.setBold(true);
    }
    // This must call super.addText, because this.addText routes back into renderProperty and would
    // recurse without end.
    super.addText(property, attributes);
  }

  public final int compareProperties(@NotNull Property first, @NotNull Property second,
                                     boolean ascending) {
    return compareTexts(first, second, ascending);
  }

  public final void renderIndexedProperty(@NotNull Property property, int index,
                                          @NotNull TextAttributes attributes) {
    // The index is not used; painting is delegated to the page's appendDescription.
    LowLevelPropertiesPage.appendDescription(property, attributes);
  }

  @Override
  public void paintCell(@NotNull Object item, int index, @NotNull TextAttributes attributes) {
    this.renderIndexedProperty((Property) item, index, attributes);
  }

  @Override
  protected void addText(@NotNull Object item, @NotNull TextAttributes attributes) {
    this.renderProperty((Property) item, attributes);
  }

  @Override
  public int compareWithOrder(@NotNull Object first, @NotNull Object second, boolean ascending) {
    return this.compareProperties((Property) first, (Property) second, ascending);
  }
}
