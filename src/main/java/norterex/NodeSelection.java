/*
 * Active row selection that also mirrors the key field's current key, firing a context change
 * whenever the field changes.
 */
package norterex;

final class NodeSelection
  extends RowSelectionModel {
  private Accelerator node;

  public NodeSelection(final AcceleratorTable table, final KeyBindingField field) {
    super(table);
    field.addListener(e -> {
      this.node = field.getKey();
      this.fireContextChanged();
    });
    this.setActive(true);
  }

  public Accelerator getNode() {
    return this.node;
  }
}
