/*
 * Callback interface with one method, taking a DiffDocument and a selectionConfirmed flag.
 */
package norterex;

public interface CaretListener2
{

	void onComplete(DiffDocument diffDocument, boolean selectionConfirmed);

}
