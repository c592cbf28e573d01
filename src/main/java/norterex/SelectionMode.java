/*
 * Three selection modes: none, blocks or characters.
 */
package norterex;

public enum SelectionMode
{
	NONE,
	BLOCKS,
	CHARACTERS
}
