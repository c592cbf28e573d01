/*
 * Colored run of text offsets; end, inclusive, is set on close.
 */
package norterex;

class BackgroundSpan
{
	final ColorSpec color;
	final int start;

	int end;

	BackgroundSpan(final ColorSpec color, final int start)
	{
		this.color = color;
		this.start = start;
	}
}
