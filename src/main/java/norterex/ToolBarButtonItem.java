/*
 * Persistable toolbar button that holds one action id, written and read under the key "id";
 * visitors receive it through visitAction. create() builds an instance whose action is set only by
 * readFrom, so toString and writeTo on it need readFrom to run first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ToolBarButtonItem implements ToolBarItem {
    private ActionId action;

    static Persistable create() {
        return new ToolBarButtonItem();
    }

    private ToolBarButtonItem() {
    }

    public ToolBarButtonItem(@NotNull ActionId action) {
        this.action = action;
    }

    @Override
    public void accept(ToolBarVisitor visitor) {
        visitor.visitAction(this.action);
    }

    @Override
    public String toString() {
        return this.action.toString();
    }

    public ActionId getAction() {
        return this.action;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) {
        this.action.writeTo("id", writer);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        this.action = ActionId.read("id", reader);
    }
}
