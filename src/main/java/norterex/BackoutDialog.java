/*
 * A log-view dialog in which the user picks the one revision to back out. The constructor sets the
 * title, the button name and the saved window settings, then empties the table. initController
 * makes the controller demand exactly one selected row. When the user confirms, onAffirmation
 * stores that row's key, and getRevision hands it on. Until the dialog has been affirmed,
 * getRevision throws.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Backout dialog.
 */
final class BackoutDialog extends AbstractLogView {

	// instance =========================================================================================================

	private TextSource2 revision;

	/**
	 * Creates a new BackoutDialog.
	 *
	 * @param context the context.
	 * @throws IllegalArgumentException if <code>wsp</code>, <code>revisionSource</code> or <code>parent</code> is <code>null</code>.
	 */
	public BackoutDialog(ChangesNode fsNode, LogContext context, @NotNull WindowStateProvider wsp, @NotNull RevisionSource revisionSource, @NotNull DialogParent parent) {
		// The changes node becomes the log source, and the backout name, description and
		// reverse-merge icon fill the dialog header.
		super(LogSource.of(fsNode), BackoutCommandInfo.getName(), BackoutCommandInfo.getDescription(), Icons.getReverseMerge(), context, revisionSource.getRevisionSource(), parent);

		// The numbers in these messages are the zero-based parameter positions: wsp is 2,
		// revisionSource is 3 and parent is 4.
		if (wsp == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (revisionSource == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		}

		// Window state is saved and restored through wsp under the key hg.backout.
		setSettings("hg.backout", 700, wsp);

		setTitle(BackoutCommandInfo.name());
		affirmativeAction().setName(BackoutCommandInfo.menuName());

		// The table starts empty, so no revision is preselected when the dialog opens.
		getController().clearTable();
	}


	// AbstractLogView =====================================================================================================

	@Override
	protected void initController(LogPanel2 controller) throws ValidationException2 {
		// The controller is told to require one selected row; the message is what it reports when
		// that rule is not met.
		controller.requireSingleSelection("Select exactly one revision to backout.");
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// The table control is created inside the outlined composite, so the returned content
		// holds both.
		Composite content = WidgetFactory.createOutlinedComposite(parent);
		Composite table = createControl(content);

		attachModel(layout);

		// layout
		GridLayoutHelper h = GridLayoutHelper.createGrid(content);
		// One growing column and one scaled row, with the table placed at cell (0, 0), give the
		// table the whole content area.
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
		 // checkNotNull makes a missing single entry fail here rather than leave a null revision
		 // for a later caller.
		 NamedRef revisionRef = Assertions.checkNotNull(getController().getSingleEntry());
		 revision = revisionRef.getKey();
		 // The key is stored before delegating, so it is already set whatever the inherited
		 // affirmation handling goes on to do.
		 super.onAffirmation();
	}

	/**
	 * Gets the revision to backout.
	 *
	 * @return the revision.
	 * @throws IllegalStateException if this Dialog was not affirmed.
	 */
	@NotNull
	public TextSource2 getRevision() {
		// The field is read once into a local, so the test and the return see the same value. It
		// stays null until onAffirmation has run, and in that case this throws instead of
		// returning.
		TextSource2 revision2 = this.revision;
		if (revision2 == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return revision2;
	}
}
