/*
 * An empty package-private class with no members.
 */
package norterex;

class Placeholder {
}
