/*
 * Maintains the window entries at the end of a menu from SubMenuBuilder. Items present at
 * construction are kept, and each rebuild replaces everything after them with one radio item per
 * content frame whose shell is not disposed. The frame given at construction, if any, is shown
 * selected. A disabled placeholder fills the section when it is empty. The instance registers with
 * the frame manager and unregisters when the menu is disposed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowMenu {
	static final Logger2 log = LoggerFactory.getLogger("q.frame.windowMenu");
	private final Menu menu;
	private final int baseItemCount;
	private final WindowFrame frame;
	private final FrameManager windowSource;

	public WindowMenu(final @NotNull SubMenuBuilder builder,
					  final @NotNull WindowFrame frame) {
		this(builder, frame, frame.getFrameManager());
	}

	public WindowMenu(final @NotNull SubMenuBuilder builder,
					  final @NotNull FrameManager windowSource) {
		this(builder, null, windowSource);
	}

	private WindowMenu(final @NotNull SubMenuBuilder builder,
					   final @Nullable WindowFrame frame,
					   final @NotNull FrameManager windowSource) {
		this.frame = frame;
		this.windowSource = windowSource;
		menu = builder.getMenu();
		// Items already in the menu form the fixed prefix; every index from here on belongs to the
		// window section.
		baseItemCount = menu.getItemCount();
		ensureNoWindowsItem();

		windowSource.addMenuListener(this);

		menu.addListener(SWT.Dispose, event -> {
			windowSource.removeMenuListener(this);
		});
	}

	public final void rebuild() {
		UiThread.checkSwtThread();

		log.info("rebuilding window menu for " + frame);
		final List<? extends WindowFrame> list = new ArrayList<>(windowSource.getFrames());
		// remove the window items added by the previous build
		while (menu.getItemCount() > baseItemCount) {
			// Disposing the item at baseItemCount repeatedly removes the tail one item at a time,
			// including any earlier placeholder.
			menu.getItem(baseItemCount).dispose();
		}

		for (final ContentFrame contentFrame : (List<ContentFrame>) list) {
			if (contentFrame.getShell().isDisposed()) {
				continue;
			}

			addWindowItem(contentFrame);
		}

		ensureNoWindowsItem();
	}

	protected void addWindowItem(final ContentFrame contentFrame) {
		addFrameItem(contentFrame, false);
	}

	protected final void addFrameItem(final WindowFrame windowFrame,
									  final boolean indented) {
		ActionWidgets.createMenuItem(new WindowSwitchAction(
				windowFrame,
				windowFrame == this.frame,
				indented), menu);
	}

	private void ensureNoWindowsItem() {
		if (menu.getItemCount() > baseItemCount) {
			return;
		}

		final MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setText("< No Windows >");
		item.setEnabled(false);
	}
}
