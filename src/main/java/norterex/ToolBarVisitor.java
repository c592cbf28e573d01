/*
 * Receives toolbar items by kind: separators by their stretching flag, buttons by their action id.
 */
package norterex;

interface ToolBarVisitor {
    void visitStretching(boolean stretching);

    void visitAction(ActionId action);
}
