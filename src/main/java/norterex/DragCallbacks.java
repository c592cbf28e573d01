package norterex;

import java.util.List;

/**
 * Callback object for drag operations.
 */
public interface DragCallbacks {

	/**
	 * A drag started.
	 *
	 * @param items
	 *            the objects that are dragged
	 */
	void dragStarted(List items);

	/**
	 * A drag finished.
	 */
	void dragFinished();

	/**
	 * Drag canceled - there was nothing to drag.
	 */
	void dragCanceled();

}
