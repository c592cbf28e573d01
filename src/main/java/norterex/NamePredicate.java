/*
 * Tests a single name string for acceptance.
 */
package norterex;

public interface NamePredicate
{
    boolean matches(String p0);
}
