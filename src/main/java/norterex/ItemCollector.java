/*
 * Turns each action path reported by the collector into a MenuItemEntry carrying the action's
 * current key stroke, and appends it to the editor's shared entries list.
 */
package norterex;

class ItemCollector
  extends ActionPathCollector {
  final KeyStrokeSynchronizer converter;
  final AcceleratorEditor owner;

  ItemCollector(final AcceleratorEditor owner, final ActionNameProvider provider, final KeyStrokeSynchronizer converter) {
    super(provider);
    this.owner = owner;
    this.converter = converter;
  }

  @Override
  protected void addEntry(final String actionPath, final ActionId actionId) {
    this.owner.entries.add(new MenuItemEntry(actionId, this.converter.keyStrokeOf(actionId), actionPath));
  }
}
