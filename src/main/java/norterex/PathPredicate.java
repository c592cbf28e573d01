/*
 * Tests a single attribute name or path string for acceptance.
 */
package norterex;

public interface PathPredicate
{
    boolean matches(String p0);
}
