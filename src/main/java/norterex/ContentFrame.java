/*
 * Builds a top-level frame from a content control and an optional button bar that subclasses
 * supply, then lays them out in a grid. Opening a frame registers it with the FrameManager and
 * disposing it unregisters it, so getFrames lists the frames that are alive. Closing disposes the
 * frame. When it is the last frame and the manager exits on last close, closing requests
 * application exit instead. On Mac, the default width is capped at the stored initial width plus
 * the packed width of the content.
 */
package norterex;

import java.util.Collection;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for all SWT frames.
 *
 * <p>
 * Implements the layout (Grid) and layout parts such as {@link #createContent(Composite) content}
 * and the {@link #createButtonBar(Shell) button-bar}.
 *
 */
public abstract class ContentFrame extends WindowFrame {

	// ========
	// = Data =
	// ========

	private Point initialSize;
	private Control content;

	// ================
	// = Construction =
	// ================

	protected ContentFrame(@NotNull FrameManager frameManager, @NotNull String title2) {
		super(frameManager, title2);
	}

	// ==========================
	// = Shell-Initialization   =
	// ==========================

	@Override
	protected void initShell(@NotNull Shell shell) {
		Shell inner = shell;
		// Set only on Mac. When it is null, getDefaultSize returns the superclass size unchanged.
		initialSize = Platform2.isMac() ? super.getDefaultSize() : null;

		// content
		Composite composite = (Composite) inner;
		content = createContent(composite);

		// Hook called after the content exists and before the button bar is built; the default
		// does nothing.
		findResizableShell(shell);

		Control buttonBar = createButtonBar(inner);
		// A null button bar makes layoutFrame use its single-cell layout.
		layoutFrame(inner, content, buttonBar);
	}

	protected abstract @NotNull Control createContent(@NotNull Composite shell);

	protected abstract @Nullable Control createButtonBar(@NotNull Shell shell);

	// ==========
	// = Events =
	// ==========

	@Override
	protected final void onClose() {
		// Example: with two frames open this is false, so only this frame is disposed. With one
		// frame and exitOnLastClose true, application exit is requested instead.
		boolean exit = (isOnlyFrame()) && getFrameManager().isExitOnLastClose();
		closeOrExit(exit);
	}

	/**
	 * Closes this dialog. When {@code exit} is true, the exit of the application
	 * is requested instead.
	 *
	 * @param exit If true, the application exit is requested
	 */
	protected void closeOrExit(boolean exit) {
		if (exit) {
			FrameManager display = getFrameManager();
			display.requestExit();
		} else {
			dispose();
		}
	}

	// ====================
	// = Lifecycle hooks  =
	// ====================

	@Override
	protected void onOpen() {
		super.onOpen();
		FrameManager display = getFrameManager();
		ContentFrame frame = this;
		display.addFrame(frame);
	}

	@Override
	protected void onDisposed() {
		super.onDisposed();
		FrameManager display = getFrameManager();
		display.removeFrame(this);
	}

	// ============
	// = Settable =
	// ============

	@Override
	protected Point getDefaultSize() {
		Point result = super.getDefaultSize();
		if (initialSize != null) {
			Point pack = Layouts.getSizeDefault(content);
			// Example: a super width of 800, an initial width of 800 and a packed content width of
			// 300 give min(800, 1100) = 800.
			int width = Math.min(result.x, initialSize.x + pack.x);
			result.x = width;
		}
		return result;
	}

	protected final boolean isOnlyFrame() {
		Collection frames = getFrameManager().getFrames();
		// True only when the manager holds exactly one frame and that frame is this one. A frame
		// that is not registered, before onOpen or after disposal, yields false.
		return frames.size() == 1 && frames.iterator().next() == this;
	}

	// ========
	// = Hook =
	// ========

	protected @NotNull CommandStatus getCloseRisk() {
		return CommandStatus.OK;
	}

	protected void findResizableShell(Shell shell) {
		// nothing to do
	}

	// ===========
	// = Layout  =
	// ===========

	protected void layoutContent(
			Control textResolver,
			@Nullable ArgObjectFactory floatingAreaTopLeftFrame,
			Control buttonBar,
			Composite shell) {
		// The grid has one growing column, plus a fixed second column on Mac. The content takes
		// the scaled first row.
		GridLayoutHelper layout = GridLayoutHelper.createGrid(shell);

		layout.addColumnGrow();

		boolean isMac = Platform2.isMac();

		if (isMac) {
			layout.addColumnFixed();
		}

		// content
		layout.place(
				textResolver,
				layout.addRowScaled(),
				0
		);

		if (floatingAreaTopLeftFrame != null) {
			Composite composite = shell;
			Control areaComponent = (Control) floatingAreaTopLeftFrame.createObject(composite);
			// The floating area goes in the same row and column 0 as the content, so it shares the
			// content's cell.
			int level = layout.lastRowIndex();
			layout.placeWithFlags(
					areaComponent,
					level,
					0,
					false,
					false,
					true,
					true);
		}

		// buttons below
		// => fixed size
		layout.place(
				buttonBar,
				layout.addRowFixed(),
				0
		);
	}

}
