/*
 * Names three kinds of change an item can have: a change, an addition or a deletion.
 */
package norterex;

enum ChangeType
{
   CHANGE, ADDITION, DELETION;
}
