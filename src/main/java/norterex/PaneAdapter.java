/*
 * Backs a pane controller with a boolean setting under the given key, defaulting to expanded, and
 * adds date-change listeners to a shared listener list.
 */
package norterex;

final class PaneAdapter implements PaneController {
	final Settings target;
	final String key;
	final CollapsiblePane[] holder;
	final ListenerList registry;

	PaneAdapter(Settings settings, String key, CollapsiblePane[] holder, ListenerList registry) {
		target = settings;
		this.key = key;
		this.holder = holder;
		this.registry = registry;
	}

	@Override
	public boolean isExpanded() {
		return target.getBoolean(key, true);
	}

	@Override
	public void setExpanded(final boolean expanded) {
		target.setBoolean(key, expanded);
		// Requires holder[0] to have been filled by CollapsiblePane.create.
		holder[0].relayout();
	}

	@Override
	public void register(final DateChangeListener dateChangeListener) {
		registry.add(dateChangeListener);
	}
}
