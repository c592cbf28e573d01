/*
 * Interface that adds no members to CommandRunner2.
 */
package norterex;

public interface ToolbarContribution extends CommandRunner2 {
}
