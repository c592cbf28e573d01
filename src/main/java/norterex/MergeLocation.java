/*
 * The two places a pull request merge can run: locally or on the server.
 */
package norterex;

public enum MergeLocation
{
	LOCAL, SERVER;
}
