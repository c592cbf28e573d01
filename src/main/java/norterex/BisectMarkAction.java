/*
 * Base for view actions that work on a repository view's head snapshot in a bisect session. The
 * static factories pick the subclass: start gives GoodMarkAction, mark good gives BadMarkAction,
 * mark bad gives SkipMarkAction and reset gives ResetMarkAction. Applicability requires a bisect
 * state for the head that isMarkable accepts. Running the action passes the head and the stored
 * context to the subclass's applyMark.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class BisectMarkAction extends ContextAction {
	
	public static UiAction createStart(RepoView request, ViewActionContext context) {
		return new GoodMarkAction(request, context);
	}
	
	public static UiAction createMarkGood(RepoView request, ViewActionContext context) {
		return new BadMarkAction(request, context);
	}
	
	public static UiAction createMarkBad(RepoView request, ViewActionContext context) {
		return new SkipMarkAction(request, context);
	}
	
	public static UiAction createReset(RepoView request, ViewActionContext context) {
		return new ResetMarkAction(request, context);
	}
	
	private final ViewActionContext target;
	
	protected BisectMarkAction(RepoView request, ViewActionContext target) {
		super(request);
		this.target = target;
		// Registration happens in the constructor, so each factory-created action is registered as
		// soon as it exists.
		this.register();
	}
	
	protected boolean isApplicable(@NotNull RepoView request) {
		if (request == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			BisectState state = BisectHelper.getCurrentCommit(request.getHead());
			boolean applicable;
			// When the head has no bisect state, the action is inapplicable whatever isMarkable
			// would say.
			if (state != null && this.isMarkable(state)) {
				applicable = true;
			} else {
				applicable = false;
			}
			
			return applicable;
		}
	}
	
	/**
	 * The default accepts any state, so a subclass that does not override it is applicable
	 * whenever a bisect state exists.
	 */
	protected boolean isMarkable(BisectState state) {
		return true;
	}
	
	protected abstract void applyMark(GitRepoSnapshot repository, ViewActionContext context);
	
	protected final void applyTo(@NotNull RepoView request) {
		if (request == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			GitRepoSnapshot repository = request.getHead();
			// A view without a head snapshot does nothing and raises no error.
			if (repository != null) {
				this.applyMark(repository, this.target);
			}
		}
	}
	
	@Override
	protected boolean isApplicableTo(@NotNull Object selectable) {
		if (selectable == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			// The selectable is cast to RepoView, so a different type throws
			// ClassCastException.
			return this.isApplicable((RepoView) selectable);
		}
	}
	
	@Override
	protected void performOn(@NotNull Object item) {
		if (item == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			this.applyTo((RepoView) item);
		}
	}
}
