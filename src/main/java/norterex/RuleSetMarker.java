/*
 * Empty package-private marker class with no members or behavior.
 */
package norterex;

class RuleSetMarker
{
}
