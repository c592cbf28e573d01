/*
 * Keeps a set of context listeners, among them ContextAction instances, and notifies them on the
 * SWT thread when the context changes. An action joins through registerAndRefresh, which computes
 * its state at once. After that, fireContextChanged re-runs every listener's contextChanged.
 * verifyContextActions checks that each enabled ContextAction still applies to its own context.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class ActionContext {
	/**
	 * ActionContextListener instances, with no duplicates. Only ContextAction entries are checked by
	 * verifyContextActions.
	 */
	private final Collection contextListeners = new ArrayList();
	
	final void registerAndRefresh(@NotNull ContextAction action) {
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		UiThread.checkSwtThread();
		// The action is registered before its first contextChanged call, so its visible and
		// enabled state is computed right away instead of waiting for the next fireContextChanged.
		addContextListener(action);
		action.contextChanged();
	}
	
	public final void addContextListener(@NotNull ActionContextListener listener) {
		if (listener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		UiThread.checkSwtThread();
		Assertions.check(!contextListeners.contains(listener));
		contextListeners.add(listener);
	}
	
	public final void removeContextListener(@NotNull ActionContextListener listener) {
		if (listener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		UiThread.checkSwtThread();
		Assertions.check(contextListeners.contains(listener));
		contextListeners.remove(listener);
	}
	
	public void fireContextChanged() {
		UiThread.checkSwtThread();
		// Iterates over a copy, so a listener may add or remove listeners during notification
		// without a ConcurrentModificationException.
		for (var listener : new ArrayList<ActionContextListener>(contextListeners)) {
			listener.contextChanged();
		}
	}

	void verifyContextActions() {
		for (ActionContextListener listener : (Collection<ActionContextListener>) contextListeners) {
			if (!(listener instanceof ContextAction)) {
				continue;
			}

			ContextAction action = (ContextAction) listener;
			if (action.isEnabled()) {
				Assertions.check(action.isApplicableTo(action.getContext()), action.getName());
			}
		}
	}
}
