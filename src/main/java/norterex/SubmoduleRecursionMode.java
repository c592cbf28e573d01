/*
 * Three recursion settings for submodule operations: off, on and always.
 */
package norterex;

public enum SubmoduleRecursionMode
{
	off,
	on,
	always;
}
