package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks a menu structure and creates the menu and toolbar items for it.
 */
public class MenuWalker extends ItemVisitor {
  private final ActionLookup provider;
  @Nullable
  private final MenuContributor contributor;
  private final MenuItemFactory itemFactory;
  private final SubMenuBuilder builder;

  public MenuWalker(@NotNull final ActionLookup provider, @Nullable final MenuContributor contributor,
                    @NotNull final MenuItemFactory itemFactory, @NotNull final ObjectFactory menuFactory) {
    this.provider = provider;
    this.contributor = contributor;
    this.itemFactory = itemFactory;
    this.builder = new SubMenuBuilder(menuFactory);
  }

  /**
   * Creates the items of the given structure; the menu itself is only created with its first item.
   */
  public void walk(@NotNull final MenuStructure structure) {
    structure.accept(this);
    this.finish();
  }

  @Override
  protected void visitAction(@NotNull final ActionId action) {
    // Ids without an action in the lookup get no item.
    final UiAction item = this.provider.find(action);
    if (item != null) {
      this.itemFactory.addItem(this.builder, item);
    }
  }

  @Override
  public void visitId(@NotNull final String id) {
    if (this.contributor != null) {
      this.contributor.contribute(id, this.builder);
    }
  }

  @Override
  public void visitSeparator() {
    this.builder.requestSeparator();
  }

  @Override
  public void visitMenu(@NotNull final MenuStructure menu) {
    // The sub menu entry is created by the nested walker's first item, so an empty sub menu adds
    // nothing.
    new MenuWalker(this.provider, this.contributor, this.itemFactory, () -> this.builder.addSubMenu(menu.getName())).walk(menu);
  }

  @Override
  protected void finish() {
    this.builder.release();
  }
}
