/*
 * One-shot SWT listener that disposes one tool item, and any control attached to it, through the
 * owning ToolBarFactory.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

class ItemDisposeListener implements Listener {
    final ToolItem item;
    final ToolBarFactory factory;

                ItemDisposeListener(ToolBarFactory factory, ToolItem item) {
                    this.factory = factory;
                    this.item = item;
                }

                public void handleEvent(Event event) {
                    // Unregistering first, for whichever event type fired, makes the disposal run
                    // only once.
                    factory.toolBar.removeListener(event.type, this);
                    factory.disposeItem(item);
                }
            }
