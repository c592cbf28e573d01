/*
 * Base for toolbar builders that checks actions and buttons before passing them to the subclass's
 * addItem and addButton. Every public method must run on the SWT thread. popupPending,
 * overflowActive and wasShown track drop-down expansion: setDropDown marks expansion as shown or
 * pending, and flushPending, run before each addition, collapses a pending one and resets the
 * state.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolbarContainer {
	protected final boolean hidable;
	private final boolean dropDownEnabled;
	private transient boolean popupPending;
	private transient boolean overflowActive;
	private transient boolean wasShown;

	protected abstract void setExpanded( boolean b );
	protected abstract void addItem( @NotNull UiAction action );
	protected abstract void addButton( @NotNull Image image, @NotNull String toolTip, @Nullable MenuFiller menuFiller );

	public abstract void build(@NotNull ToolbarContentBuilder toolbarContentBuilder);

	protected ToolbarContainer( boolean hidable, boolean dropDownEnabled ) {
		this.hidable = hidable;
		this.dropDownEnabled = dropDownEnabled;
	}

	public final void addValidatedItem( @NotNull UiAction action ) {
		UiThread.checkSwtThread();

		if ( action.getIcon() != null ) {
			Assertions.checkNotNullWithContext( action.getToolTip(), "tooltip expected" );
		}

		// Actions without icon text are skipped when the container is hidable or the action has no
		// icon, so icon-only actions appear only in containers that are not hidable.
		if ( action.getIconText() == null && ( hidable || action.getIcon() == null ) ) {
			return;
		}

		flushPending();
		addItem( action );
	}

	public final void setDropDown( boolean enabled ) {
		UiThread.checkSwtThread();

		// Example: after an addition, setDropDown(false) sets popupPending, and the next addition
		// then calls setExpanded(false). setDropDown(true) right after an addition expands once,
		// and further calls do nothing until the next addition.
		if ( enabled & dropDownEnabled ) {
			if ( !wasShown ) {
				setExpanded( true );
				wasShown = true;
				overflowActive = false;
			}
			popupPending = false;
		} else if ( !wasShown ) {
			popupPending = true;
		}
	}

	public final void addOptionsMenu( @Nullable MenuFiller menuFiller ) {
		UiThread.checkSwtThread();

		addIconButton( IconRegistry.getEditorOptionsIcon(), "Options", menuFiller );
	}

	public final void addMenu( @NotNull String toolTip, @Nullable MenuFiller menuFiller ) {
		UiThread.checkSwtThread();

		addIconButton( IconRegistry.getEditorOptionsIcon(), toolTip, menuFiller );
	}

	public void addIconButton( @NotNull Image image, @NotNull String toolTip, @Nullable MenuFiller menuFiller ) {
		UiThread.checkSwtThread();

		flushPending();
		addButton( image, toolTip, menuFiller );
	}

	private void flushPending() {
		if ( popupPending ) {
			if ( overflowActive ) {
				Assertions.checkNotNull(!wasShown);
				setExpanded( false );
			}
			popupPending = false;
		}

		wasShown = false;
		overflowActive = true;
	}
}
