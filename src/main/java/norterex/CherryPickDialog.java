/*
 * A log-view dialog in which the user chooses the single revision to cherry-pick. The constructor
 * sets the header texts, the icon, the saved window settings and the button name, and starts with
 * an empty table. initController makes the controller insist on exactly one selected row. On
 * confirmation, onAffirmation stores that row's key, and getRevision returns it;
 * CherryPickPerformer reads it through getRevision. Before affirmation, getRevision throws.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Cherry-Pick dialog.
 */
final class CherryPickDialog extends AbstractLogView {

	// instance =========================================================================================================

	private TextSource2 revision;

	/**
	 * Creates a new CherryPickDialog.
	 *
	 * @param context the context.
	 * @throws IllegalArgumentException if <code>wsp</code>, <code>revisionSource</code> or <code>parent</code> is <code>null</code>.
	 */
	public CherryPickDialog(ChangesNode fsNode, LogContext context, @NotNull WindowStateProvider wsp,
							@NotNull RevisionSource revisionSource, @NotNull DialogParent parent) {
		// The header title and description come from CherryPickStrings, and the icon is the
		// cherry-pick icon.
		super(LogSource.of(fsNode), CherryPickStrings.getTitle(), CherryPickStrings.getDescription(), Icons.getCherryPick(), context, revisionSource.getRevisionSource(), parent);

		// The numbers are zero-based parameter positions: wsp is 2, revisionSource is 3 and parent
		// is 4.
		if (wsp == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (revisionSource == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		}

		// Window size and position are kept through wsp under the key hg.cherry-pick.
		setSettings("hg.cherry-pick", 700, wsp);

		setTitle(CherryPickStrings.rawName());
		affirmativeAction().setName(CherryPickStrings.menuName());

		// Clearing the table means no revision is preselected when the dialog first appears.
		getController().clearTable();
	}


	// AbstractLogView =====================================================================================================

	@Override
	protected void initController(LogPanel2 controller) throws ValidationException2 {
		// The controller requires a single selected row and reports this message when the
		// selection does not meet that rule.
		controller.requireSingleSelection("Select exactly one revision to cherry-pick.");
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// The table is built inside the outlined composite, and that composite is what the method
		// returns.
		Composite content = WidgetFactory.createOutlinedComposite(parent);
		Composite table = createControl(content);

		attachModel(layout);

		// layout
		GridLayoutHelper h = GridLayoutHelper.createGrid(content);
		// A single growing column and a scaled row, with the table at cell (0, 0), let the table
		// take the whole content area.
		h.addColumnGrow();
		h.addRowScaled();
		h.place(table, 0, 0);

		if (content == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return content;
	}

	@Override
	protected void onAffirmation() {
		 // checkNotNull makes a missing single entry fail at once instead of storing a null
		 // revision.
		 NamedRef ccr = Assertions.checkNotNull(getController().getSingleEntry());
		 revision = ccr.getKey();
		 // The revision is assigned before the inherited affirmation runs, so it is set regardless
		 // of what that handling does next.
		 super.onAffirmation();
	}

	/**
	 * Gets the revision to cherry-pick.
	 *
	 * @return the revision.
	 * @throws IllegalStateException if this Dialog was not affirmed.
	 */
	@NotNull
	public TextSource2 getRevision() {
		// The field stays null until onAffirmation has run; reading it once into a local keeps the
		// test and the return consistent.
		TextSource2 revision2 = this.revision;
		if (revision2 == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return revision2;
	}
}
