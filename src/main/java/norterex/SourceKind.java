/*
 * Two source kinds: candidate and file.
 */
package norterex;

public enum SourceKind
{
	candidate,
	file
}
