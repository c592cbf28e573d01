package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the text filters of a log view. The subclass names the fields the text is matched
 * against (author, message, ...) as switchable states, adds a toggle for each to the filter bar,
 * and builds its row matcher whenever the filter text changes.
 */
public abstract class AbstractLogFilter implements StateListener {

	@NotNull private final FilterState filterState;
	private final ListenerList listeners = new ListenerList();
	/**
	 * The text, option and field states the matcher was last built for; null before the first
	 * build.
	 */
	@Nullable private String appliedState;

	protected AbstractLogFilter(@NotNull FilterState filterState) {
		this.filterState = filterState;
		initFilter(filterState);
	}

	/** Declares the filter's fields in the state, with their initial on/off values. */
	protected abstract void initFilter(@NotNull FilterState state);

	/** Adds a toggle for each of the filter's fields to the bar. */
	protected abstract void applyFilter(@NotNull FilterBar bar, @NotNull FilterState state);

	/**
	 * Called when the filter text changed.
	 *
	 * @param matcher matches the new text; null when the text is empty and nothing is filtered
	 */
	protected abstract void onMatcherChanged(@Nullable TextMatcher matcher, @NotNull FilterState state);

	/** Which fields the filter text is matched against. */
	@NotNull
	public final FilterState getFilterModel() {
		return filterState;
	}

	/** Shows the filter's field toggles in the bar. */
	public final void attachFilterBar(@NotNull FilterBar bar) {
		applyFilter(bar, filterState);
	}

	/**
	 * Called by the filter bar when its text or its regular-expression option changed.
	 *
	 * @param text  the filter text; null or empty for none
	 * @param regex whether the text is a regular expression rather than a plain or wildcard text
	 */
	@Override
	public void onStateChanged(@Nullable String text, boolean regex) {
		// The filter bar asks again after every refresh of the rows; only a real change of the
		// text or the options builds a new matcher and tells the listeners.
		final String state = text + "\n" + regex + "\n" + filterState.describe();
		if (state.equals(appliedState)) {
			return;
		}
		appliedState = state;
		final TextMatcher matcher;
		if (text == null || text.isEmpty()) {
			matcher = null;
		}
		else {
			matcher = (regex ? RegexFactory.INSTANCE : ContainsMatcherFactory.containsFactory).create(text);
		}
		onMatcherChanged(matcher, filterState);
		listeners.fire(this);
	}

	/**
	 * The listener is told after each change of the filter text, once the new matcher is built.
	 */
	public final void addListener(@NotNull DateChangeListener listener) {
		listeners.add(listener);
	}
}
