/*
 * Base for actions tied to one context object. Visibility is cached from computeApplicable each
 * time contextChanged runs. Enablement comes from isApplicableTo through canEnable, and the weight
 * comes from countFor. Registering with an ActionContext computes this state once, then refreshes
 * it on every fireContextChanged. Executing may skip performOn when the action no longer applies.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class ContextAction<T> extends UiAction implements ActionContextListener {
	private static final Logger2 log = LoggerFactory.getLogger("q.action");
	
	protected abstract boolean isApplicableTo(@NotNull T context);
	
	protected abstract void performOn(@NotNull T context);
	
	private final T context;
	/**
	 * Stays false until contextChanged first runs, so an action that was never registered or
	 * refreshed is invisible.
	 */
	private boolean applicable;
	
	protected ContextAction(@NotNull T context) {
		super();
		if (context == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		this.context = context;
	}
	
	@Override
	public void contextChanged() {
		UiThread.checkSwtThread();
		// Caches visibility first, then recomputes enablement, which goes through canEnable and so
		// through isApplicableTo.
		applicable = computeApplicable(context);
		refreshEnabled();
	}
	
	@Override
	protected boolean canEnable() {
		return isApplicableTo(context);
	}
	
	@Override
	public final int getWeight() {
		return countFor(context);
	}
	
	@Override
	protected final void executeAction() {
		// With Debug on, the context's actions are checked for consistency. With Debug off, the
		// action re-checks applicability and skips itself quietly if it no longer applies.
		if (Debug.isDebugMenuEnabled()) {
			if (context instanceof ActionContext) {
				((ActionContext) context).verifyContextActions();
			}
		} else if (!isApplicableTo(context)) {
			log.debug("Action " + this + " is not applicable anymore.");
			return;
		}
		performOn(context);
	}
	
	@Override
	public final boolean isVisible() {
		return applicable;
	}

	@NotNull
	protected final T getContext() {
		return context;
	}
	
	protected boolean computeApplicable(@NotNull T context) {
		if (context == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		return true;
	}

	/**
	 * Implement this if an action has a weight dependent from the context.
	 */
	protected int countFor(@NotNull T context) {
		if (context == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		return super.getWeight();
	}

	/**
	 * register and unregister need the context to be an ActionContext; any other type fails the
	 * cast with ClassCastException.
	 */
	public final void register() {
		((ActionContext) context).registerAndRefresh(this);
	}
	
	public final void unregister() {
		((ActionContext) context).removeContextListener(this);
	}
}
