/*
 * Persistable toolbar element that reports itself to a ToolBarVisitor according to its kind.
 */
package norterex;

interface ToolBarItem extends Persistable {
    void accept(ToolBarVisitor visitor);
}
