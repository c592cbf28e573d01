/*
 * Strategy that renders an arbitrary object as a string.
 */
package norterex;

public interface Stringifier {
    String toString(Object object);
}
