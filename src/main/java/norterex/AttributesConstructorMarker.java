/*
 * Empty type that the package-visible constructors take as a last, ignored argument.
 */
package norterex;

class AttributesConstructorMarker {
}
