/*
 * Expanded state of a collapsible pane, plus registration of date-change listeners.
 */
package norterex;

public interface PaneController {
	boolean isExpanded();
	void setExpanded(boolean expandedState);

	void register(DateChangeListener dateChangeListener);
}
