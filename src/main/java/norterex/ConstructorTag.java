/*
 * Empty type used only as an extra constructor parameter, as in ColumnState.
 */
package norterex;

class ConstructorTag {
}
