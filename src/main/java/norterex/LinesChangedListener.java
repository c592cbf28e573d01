/*
 * Single-method callback interface that is handed a LinesChangedEvent.
 */
package norterex;

public interface LinesChangedListener
{

	void linesChanged(LinesChangedEvent linesChangedEvent);

}
