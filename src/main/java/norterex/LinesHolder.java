/*
 * Anything that can hand out its content as a LineList.
 */
package norterex;

public interface LinesHolder
{
    LineList getLines();
}
