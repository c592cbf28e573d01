package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal chooser for the branch that a branch should track. The choice can be read only after the
 * dialog is confirmed.
 */
final class TrackedBranchDialog extends ValidatedDialog {
	@Nullable
	private final BranchName defaultBranch;
	private final List candidates;
	private final String label;
	private ObjectListField combo;
	private BranchName selectedBranch;

	/**
	 * The branch tracked so far comes first; else a remote branch with the same name as the
	 * tracking branch; else none.
	 */
	@Nullable
	static BranchName chooseDefault(@NotNull BranchName branch, @Nullable BranchName trackedBranch, @NotNull List candidates) {
		if (trackedBranch != null && candidates.contains(trackedBranch)) {
			return trackedBranch;
		}
		for (Object candidate : candidates) {
			BranchName ref = (BranchName) candidate;
			if (ref.isRemoteTracking(false) && ref.bareNameInRemote().equals(branch.getTitle())) {
				return ref;
			}
		}
		return null;
	}

	TrackedBranchDialog(@Nullable BranchName defaultBranch, @NotNull List candidates, String title, String message, String description, String label, @NotNull DialogParent parent) {
		super(268437600, message, description, parent);
		this.defaultBranch = defaultBranch;
		this.candidates = candidates;
		this.label = label;
		setTitle(title);
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite owner) {
		Composite panel = WidgetFactory.createOutlinedComposite(owner);
		this.combo = new ObjectListField(this.label, panel) {
			@Override
			@NotNull
			protected String toLabel(@NotNull Object item) {
				return ((BranchName) item).getTitle();
			}
		};
		this.combo.setItems(this.candidates);
		if (this.defaultBranch != null) {
			this.combo.select(this.defaultBranch);
		}
		this.combo.accept(this.layout);

		GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);
		layout.addColumnScaled();
		layout.addColumnPadding();
		layout.addColumnGrow();
		layout.placeItem(this.combo.getWidget(), layout.addRowFixed(), 0);
		return panel;
	}

	@Override
	protected void onAffirmation() {
		// The selection is captured before super, so it is set by the time confirmation continues.
		this.selectedBranch = (BranchName) this.combo.getSelectedItem();
		super.onAffirmation();
	}

	@NotNull
	public BranchName getSelectedBranch() {
		return Assertions.checkNotNull(this.selectedBranch);
	}
}
