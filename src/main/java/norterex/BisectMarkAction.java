package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base for the bisect toolbar actions; the factory methods pick the concrete subclass for each
 * button.
 */
public abstract class BisectMarkAction extends RepositorySelectionAction {
	
	public static UiAction createGood(StashViewModel request, ActionContext2 context) {
		return new GoodMarkAction(request, context);
	}
	
	public static UiAction createBad(StashViewModel request, ActionContext2 context) {
		return new BadMarkAction(request, context);
	}
	
	public static UiAction createSkip(StashViewModel request, ActionContext2 context) {
		return new SkipMarkAction(request, context);
	}
	
	public static UiAction createReset(StashViewModel request, ActionContext2 context) {
		return new ResetMarkAction(request, context);
	}
	
	private final ActionContext2 target;
	
	protected BisectMarkAction(StashViewModel request, ActionContext2 target) {
		super(request);
		this.target = target;
		// Initialization runs last so the target is already set when the base class evaluates
		// applicability.
		this.initialize();
	}
	
	protected boolean isApplicable(@NotNull StashViewModel request) {
		if (request == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			// A null state means no current bisect commit, which makes every subclass using this
			// check inapplicable.
			BisectState state = BisectHelper.getCurrentCommit(request.getSingleSelection());
			boolean applicable;
			// Subclasses narrow applicability through isMarkable; the default accepts any existing
			// state.
			if (state != null && this.isMarkable(state)) {
				applicable = true;
			} else {
				applicable = false;
			}
			
			return applicable;
		}
	}
	
	protected boolean isMarkable(BisectState state) {
		return true;
	}
	
	protected abstract void applyMark(Repository2 repository, ActionContext2 context);
	
	/**
	 * Final so every subclass goes through the same repository null check before applyMark runs.
	 */
	protected final void applyTo(@NotNull StashViewModel request) {
		if (request == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			RepoScanner2 repository = request.getSingleSelection();
			// With no repository the action silently does nothing instead of failing.
			if (repository != null) {
				this.applyMark(repository, this.target);
			}
		}
	}
	
	@Override
	protected boolean isApplicable(@NotNull Selectable selectable) {
		if (selectable == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			// The selectable is cast to StashViewModel, so a different Selectable type throws
			// ClassCastException.
			return this.isApplicable((StashViewModel) selectable);
		}
	}
	
	@Override
	protected void applyToObject(@NotNull Object item) {
		if (item == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			this.applyTo((StashViewModel) item);
		}
	}
}
