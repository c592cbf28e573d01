/*
 * Start offset and length; LineIndex returns one for each line.
 */
package norterex;

public interface Span
{
	int start();

	int length();
}
