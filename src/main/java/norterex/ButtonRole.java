/*
 * Kind of a dialog button, given when a button is added to a ButtonBar.
 */
package norterex;

public enum ButtonRole
{
	AFFIRMATION, AFFIRMATION_DANGEROUS, CANCEL, OTHER;
}
