package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * <tt>MenuStructure</tt> represents the structure of a menu.
 *
 */
public final class MenuStructure
  implements Persistable {
  final List children;
  private String name;

  /**
   * The registered type names are the keys of stored data; renaming one makes existing saved
   * structures unreadable.
   */
  public static void registerTypes(final DefaultRegistry registry) {
    registry.register("MenuStructure", MenuStructure.class, () -> new MenuStructure());
    registry.register("Separator", MenuSeparator.class, () -> MenuSeparator.create());
    registry.register("Action", ActionItem.class, () -> new ActionItem());
    registry.register("SubMenu", SubMenuItem.class, () -> new SubMenuItem());
    registry.register("CustomItem", IdItem.class, () -> new IdItem());
  }

  /**
   * Used only by the registry for reading; name stays null until readFrom sets it.
   */
  private MenuStructure() {
    this.children = new ArrayList();
  }

  /**
   * Creates a <tt>MenuStructure</tt> with the given name.
   *
   * @param name The name of the MenuStructure.
   */
  public MenuStructure(@NotNull final String name) {
    this.children = new ArrayList();
    this.name = name;
  }

  /**
   * Gets the (plain) name of this menu.
   *
   * @return The (plain) name.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Gets the number of elements.
   *
   * @return The number of elements.
   */
  public int getCount() {
    return this.children.size();
  }

  /**
   * Adds an ActionId item.
   *
   * @param actionId The ActionId to add.
   * @see ActionId
   */
  public void addAction(final ActionId actionId) {
    this.insertItem(this.children.size(), new ActionItem(actionId));
  }

  /**
   * Adds an ActionId item and returns the builder created for it.
   *
   * @param actionId The ActionId to add.
   * @param caption The caption.
   * @param builder The registrar that creates the returned builder.
   * @return The created builder.
   * @see ActionId
   * @see ShortcutBuilder
   */
  public ShortcutBuilder addItem(@NotNull final ActionId actionId, @NotNull final String caption, final ShortcutRegistrar builder) {
    this.addAction(actionId);
    return builder.createBuilder(actionId, caption);
  }

  /**
   * Adds a separator to this MenuStructure.
   *
   * @return The modified MenuStructure.
   */
  public MenuStructure addSeparator() {
    return this.addSeparatorAt(this.children.size());
  }

  /**
   * Adds a separator at the given position.
   *
   * @param index The position index.
   * @return The modified MenuStructure.
   */
  public MenuStructure addSeparatorAt(final int index) {
    this.insertItem(index, new MenuSeparator());
    return this;
  }

  /**
   * Adds a sub menu to this MenuStructure.
   *
   * @param subMenu The sub menu to add.
   */
  public void addSubMenu(final MenuStructure subMenu) {
    this.addSubMenuAt(this.children.size(), subMenu);
  }

  /**
   * Adds a sub menu at the given position.
   *
   * @param index The position index.
   * @param subMenu The sub menu to add.
   */
  public void addSubMenuAt(final int index, @NotNull final MenuStructure subMenu) {
    this.insertItem(index, new SubMenuItem(subMenu));
  }

  /**
   * Adds an item with the given ID at the end.
   *
   * @param id The item ID.
   */
  public void addItemId(final String id) {
    // Blank or null IDs are rejected.
    Assertions.checkNotNull(TextUtils.trimToNull(id));
    this.insertItem(this.children.size(), new IdItem(id));
  }

  /**
   * Accepts the given visitor.
   *
   * @param visitor The visitor to accept
   * @see ItemVisitor
   */
  public void accept(@NotNull final ItemVisitor visitor) {
    for (final Object child : this.children) {
      final MenuStructureItem elem = (MenuStructureItem)child;
      visitor.visitElement(elem);
    }
  }

  /**
   * Normalizes this MenuStructure and its sub menus by removing empty sub menus
   * and separators that are at an undesired position.
   */
  public void normalize() {
    this.accept(new NormalizeVisitor(this));
    final CleanupVisitor remover = new CleanupVisitor(this);
    // Removal is deferred until the visit ends so the child list is not modified while it is
    // iterated.
    this.accept(remover);
    remover.removeCollected();
  }

  void insertItem(final int index, final MenuStructureItem item) {
    // The index may equal the size, which appends.
    Assertions.check(index >= 0 && index <= this.children.size());
    this.children.add(index, item);
  }

  @Override
  public void writeTo(@NotNull final ValueWriter writer) throws DataException {
    writer.putString("name", this.name);
    writer.putList("items", this.children);
  }

  @Override
  public void readFrom(@NotNull final ValueReader reader) throws DataException {
    this.name = reader.getString("name", null);
    // A stored structure without a name is rejected rather than left nameless.
    if (this.name == null) {
      throw new ReportedError("name expected");
    }
    reader.getList("items", this.children);
  }
}
