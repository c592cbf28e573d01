/*
 * Declares an empty package-private class with no members.
 */
package norterex;

class EmptyPlaceholder {
}
