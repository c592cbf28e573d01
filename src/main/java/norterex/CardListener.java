package norterex;

import org.eclipse.swt.widgets.Control;

/**
 * Listener of <code>CardPanel</code> events.
 * 
 */
public interface CardListener
{
	/**
	 * Called whenever the shown card is changed.
	 * 
	 */
	void cardShown(Control control);
}
