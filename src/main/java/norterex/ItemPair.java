/*
 * Pairs a dock tree node with a direction, printed as the direction then the style path's name.
 */
package norterex;

class ItemPair {
    final DockTreeNode item;
    final Direction kind;

    public ItemPair(DockTreeNode item, Direction direction) {
        this.item = item;
        this.kind = direction;
    }

    @Override
    public String toString() {
        return "[" + kind + "] " + this.item.getStyle().getPath().getName();
    }
}
