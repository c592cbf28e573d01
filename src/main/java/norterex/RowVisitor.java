/*
 * Callback for each visible, enabled row of a group, with the anchor's position, the row's
 * position and its left x.
 */
package norterex;

interface RowVisitor
{
    void iterate( Row row, int anchorIndex, int index, int x );
}
