/*
 * Adds nothing to ListBinding beyond its own type name and type parameter.
 */
package norterex;

public interface TreeNodeModel<T> extends ListBinding<T> {
}
