/*
 * Pairs a line index with a bullet choice: true, false or null.
 */
package norterex;

class LineBulletMark
{
	final int line;
	final Boolean bullet;

	public LineBulletMark(final int line, final Boolean bullet)
	{
		this.line = line;
		this.bullet = bullet;
	}
}
