/*
 * Pull-or-fetch dialog that adds a fetch-from-all-remotes checkbox and an update-tags checkbox
 * below the base dialog content. createDialogArea must run before dispose, which reads both
 * checkboxes before the widgets are disposed. Only buttons 8 and 4 produce a request: each planned
 * repository maps to null when fetching from all remotes and otherwise to its plan's chosen
 * remote, and button 8 sets rebase.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class PullOptionsPanel extends TwoButtonDialog {
	private CheckboxField fetchAllCheckbox;
	private CheckboxField tagsCheckbox;
	final boolean allowFetchAll;
	final Settings settings;
	final Map repoPlans;
	final ObjectConsumer resultConsumer;

	PullOptionsPanel(String title, String header, String message, String okLabel, String cancelLabel, boolean firstFlag, boolean secondFlag, DialogParent parent, boolean allowFetchAll, Settings settings, Map repoPlans, ObjectConsumer resultConsumer) {
		super(title, header, message, okLabel, cancelLabel, firstFlag, secondFlag, parent);
		this.allowFetchAll = allowFetchAll;
		this.settings = settings;
		this.repoPlans = repoPlans;
		this.resultConsumer = resultConsumer;
	}

	@Override
	protected Control createDialogArea(Composite parent, int style, MnemonicAssigner mnemonics) {
		Composite container = WidgetFactory.createOutlinedComposite(parent);
		Control dialogControl = super.createDialogArea(container, style, mnemonics);
		this.fetchAllCheckbox = new CheckboxField("Fetch from all remotes", container);
		if (this.allowFetchAll) {
			this.fetchAllCheckbox.setSelected(PullDialog2.isFetchAllEnabled(this.settings));
		} else {
			// When fetching from all remotes is not allowed, the box is forced on and locked, so
			// every repository gets a null remote.
			this.fetchAllCheckbox.setChecked(true);
			this.fetchAllCheckbox.setEnabled(false);
		}

		this.fetchAllCheckbox.applyStyle(mnemonics);
		this.tagsCheckbox = new CheckboxField("Update existing and fetch new tags", container);
		// Starts with a null selection, so updateTags may reach the request as null.
		this.tagsCheckbox.setSelected((Boolean) null);
		this.tagsCheckbox.applyStyle(mnemonics);
		// The base content sits in a growing column on a scaled row, with each checkbox on its own
		// fixed row below.
		GridLayoutHelper grid = GridLayoutHelper.createGrid(container);
		grid.addColumnGrow();
		grid.place(dialogControl, grid.addRowScaled(), 0);
		grid.addColumnFixed();
		grid.placeEntry(this.fetchAllCheckbox, grid.addRowFixed(), 0);
		grid.addColumnFixed();
		grid.placeEntry(this.tagsCheckbox, grid.addRowFixed(), 0);
		return container;
	}

	@Override
	protected void dispose(int buttonId) {
		// Read before super.dispose so the value is taken while the widget still exists.
		boolean fetchAll = this.fetchAllCheckbox.isChecked();
		// Saved only when the box is enabled, so the forced value never overwrites the stored
		// preference.
		if (this.fetchAllCheckbox.isEnabled()) {
			this.settings.setBoolean("git.pull.fetchAll", fetchAll);
		}

		Boolean updateTags = this.tagsCheckbox.getSelected();
		super.dispose(buttonId);
		// Button 8 yields rebase true and button 4 yields false; any other id sends nothing.
		if (buttonId == 8 || buttonId == 4) {
			HashMap remotes = new HashMap();
			GitRepoSnapshot[] keys = (GitRepoSnapshot[]) this.repoPlans.keySet().toArray(new GitRepoSnapshot[0]);
			GitRepoSnapshot[] repositories = keys;
			int count = keys.length;

			for (int index = 0; index < count; ++index) {
				GitRepoSnapshot repository = repositories[index];
				RepoPlan plan = (RepoPlan) this.repoPlans.get(repository);
				RemoteUrlEntry remote;
				// fetching from all remotes leaves the remote unset
				if (fetchAll) {
					remote = null;
				} else {
					remote = plan.getPlan();
				}

				remotes.put(repository, remote);
			}

			PullRequest request = new PullRequest(remotes, buttonId == 8, (Boolean) null, updateTags, false);
			this.resultConsumer.consume(request);
		}
	}
}
