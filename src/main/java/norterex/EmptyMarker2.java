/*
 * Package-private class that declares no fields or methods.
 */
package norterex;

class EmptyMarker2 {
}
