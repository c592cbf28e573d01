/*
 * A single toolbar button that stands in for whichever git-flow action fits the head repository's
 * state. On each context change, resolveAction picks a delegate, and setCurrentAction copies that
 * delegate's icon and tool tip into the button, with fallbacks. Enablement and execution are
 * forwarded to the delegate. The drop-down built by getDetails lists the other actions and hides
 * the middle group when the config reports itself incomplete. Outside calls to setIcon and
 * setToolTip are ignored, so only setCurrentAction, through super, changes them.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitFlowToolbarAction extends UiAction implements ActionContextListener {

	/**
	 * The context must be a RepoView; the cast in the constructor throws ClassCastException
	 * otherwise.
	 */
	private final RepoView repoView;
	
	private final UiAction configureAction, featureAction, branchAction, startAction, mergeAction, releaseAction;
	private final UiAction pullAction, pushAction, cancelAction;

	/**
	 * Never null after construction: it starts as configureAction and is only ever replaced by a
	 * non-null action.
	 */
	private UiAction currentAction;

	
	public GitFlowToolbarAction(
			@NotNull ActionContext context,
			
			@NotNull UiAction configureAction, @NotNull UiAction featureAction, @NotNull UiAction branchAction, @NotNull UiAction startAction, 
			@NotNull UiAction mergeAction, @NotNull UiAction pullAction,
			@NotNull UiAction releaseAction, @NotNull UiAction pushAction, @NotNull UiAction cancelAction) {
		
		if (context == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (configureAction == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (featureAction == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (branchAction == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		if (startAction == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		}
		if (mergeAction == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		}
		if (pullAction == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		}
		if (releaseAction == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
		}
		if (pushAction == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
		}
		if (cancelAction == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
		}
		
		this.repoView = (RepoView) context;
		this.configureAction = configureAction;
		this.featureAction = featureAction;
		this.branchAction = branchAction;
		this.startAction = startAction;
		this.mergeAction = mergeAction;
		this.pullAction = pullAction;
		this.releaseAction = releaseAction;
		this.pushAction = pushAction;
		this.cancelAction = cancelAction;
		
		// Set before the listener is registered, so canEnable and executeAction have a delegate
		// even before the first context change.
		setCurrentAction(configureAction);
		context.addContextListener(this);
	}
	
	
	@Override
	public void contextChanged() {

		// A null result keeps the previous delegate, and only the enabled state is refreshed.
		UiAction newAction = resolveAction();
		if (newAction != null && newAction != currentAction) {
			
			setCurrentAction(newAction);
		}
		
		// Runs even when the delegate stays the same, because canEnable reads the delegate's own
		// enabled state, which may have changed.
		refreshEnabled();
	}
	
	
	@Override
	protected boolean canEnable() {

		return currentAction.isEnabled();
	}
	

	@Override
	protected void executeAction() {

		// Delegate to current action
		currentAction.performWithoutWidget();
	}
	
	
	@Override
	public void setIcon(@Nullable Image icon) {

		// Ignored, the icon follows the current action
	}
	
	
	@Override
	public void setToolTip(String text) {

		// Ignored, the tool tip follows the current action
	}
	
	
	@Override
	public MenuFiller getDetails() {

		// shouldShowOptions is evaluated inside fillMenu, so the decision is made at fill time,
		// not when getDetails is called.
		return new MenuFiller() {
			
			@Override
			public void fillMenu(@NotNull MenuBuilder menu) {

				menu.add(branchAction);
				menu.add(pullAction);
				menu.add(featureAction);
				
				// The branch, pull and feature entries and the final configure entry are always
				// added; the merge, start, push, release and cancel entries appear only when
				// shouldShowOptions holds.
				if (shouldShowOptions()) {
					
					menu.refreshDirty();
					menu.add(mergeAction);
					menu.add(startAction);
					menu.refreshDirty();
					menu.add(pushAction);
					menu.add(releaseAction);
					
					menu.refreshDirty();
					menu.add(cancelAction);
				}
				
				menu.refreshDirty();
				menu.add(configureAction);
			}
		};
	}
	
	
	/**
	 * Options are shown when there is no head repository or no config; they are hidden only when a
	 * config exists and reports isIncomplete.
	 */
	private boolean shouldShowOptions() {
		
		GitRepoSnapshot repository = repoView.getHead();
		
		if (repository == null) {
			return true;
		}
		
		GitFlowConfig config = repository.getSubmodules();
		
		return config == null || !config.isIncomplete();
	}
	

	/**
	 * Fallbacks: a delegate without a tool tip or icon gets the Finish Release text and the
	 * feature-finish icon if it is releaseAction, and the configure text and icon otherwise. For
	 * example, a branchAction with no tool tip shows Configure Git-Flow. super is called because
	 * this class's own setters ignore their input.
	 */
	private void setCurrentAction(@NotNull UiAction action) {

		if (action == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		
		this.currentAction = action;
		
		String toolTipText = action.getToolTip();
		
		if (toolTipText == null) {
			
			if (action == releaseAction) {
				
				toolTipText = "Finish Release";
			} else {
			
				toolTipText = "Configure Git-Flow";
			}
		}
		
		Image toolTipIcon = action.getIcon();
		
		if (toolTipIcon == null) {
			
			if (action == releaseAction) {
				
				toolTipIcon = Icons.getFeatureFinish();
			} else {
			
				toolTipIcon = Icons.getFlowConfigure();
			}
		}
		
		super.setIcon(toolTipIcon);
		super.setToolTip(toolTipText);
	}
	
	
	/**
	 * Priority: no head gives null; no config gives configureAction if it is enabled, else null.
	 * Otherwise feature, start and release are chosen in that order when enabled, then matching by
	 * current branch, then branchAction and configureAction when enabled, and finally null.
	 */
	@Nullable
	private UiAction resolveAction() {
		
		GitRepoSnapshot repository = repoView.getHead();
		
		if (repository == null) {
			return null;
		}
		
		GitFlowConfig config = repository.getSubmodules();
		
		if (config == null) {

			return configureAction.isEnabled() ? configureAction : null;
		}
		
		if (featureAction.isEnabled()) {
			return featureAction;
		}
		
		if (startAction.isEnabled()) {
			return startAction;
		}
		
		if (releaseAction.isEnabled()) {
			return releaseAction;
		}

		BranchName currentBranch = repository.getLink();
		
		// A master match returns mergeAction and a develop match returns branchAction even when
		// that action is disabled; canEnable then shows the button as disabled.
		if (currentBranch != null) {
			if (config.matchesMaster(currentBranch, false)) {
				return mergeAction;
			}
			
			if (config.matchesDevelop(currentBranch, false)) {
				return branchAction;
			}
		}
		
		if (branchAction.isEnabled()) {
			return branchAction;
		}
		
		if (configureAction.isEnabled()) {
			return configureAction;
		}
		
		return null;
	}
}
