/*
 * Contract for items drawn under a text line, located by line index.
 */
package norterex;

public interface LineItem
{

    boolean isActive();

    int getLineIndex();

}
