/*
 * Persistable toolbar separator that stores only whether it stretches, under the key "stretching";
 * visitors receive it through visitStretching. A stored record without that key reads as a fixed
 * separator. create() builds a fixed separator that readFrom can then overwrite.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ToolBarSeparatorItem implements ToolBarItem {
    private boolean stretching;

    static Persistable create() {
        return new ToolBarSeparatorItem();
    }

    private ToolBarSeparatorItem() {
    }

    public ToolBarSeparatorItem(boolean stretching) {
        this.stretching = stretching;
    }

    @Override
    public void accept(ToolBarVisitor visitor) {
        visitor.visitStretching(this.stretching);
    }

    @Override
    public String toString() {
        return this.stretching ? "<-->" : "|";
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) {
        writer.putBoolean("stretching", this.stretching);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        this.stretching = reader.getBoolean("stretching", false);
    }
}
