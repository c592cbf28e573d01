/*
 * Tests a change status against a rule; each implementation decides what matches.
 */
package norterex;

public interface RefFilter {

  boolean matches(ChangeStatus changeStatus);
}
