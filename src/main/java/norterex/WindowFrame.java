/*
 * Gives every top-level frame its FrameManager, a window state looked up by id and a size store
 * tied to its shell, and installs a close listener in the constructor. On open it sets the minimum
 * size and applies the computed bounds through the window state. Title changes and refreshes
 * rebuild the manager's menus. layoutFrame places the content alone or together with a tab bar.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for SWT top-level frames.
 */
public abstract class WindowFrame extends AbstractWindow {

	// ========
	// = Data =
	// ========

	private final FrameManager frameManager;
	private final DialogParent sizeStore;

	@NotNull
	protected WindowState title2;

	// =================
	// = Construction  =
	// =================

	protected WindowFrame(@NotNull FrameManager frameManager, @NotNull  String id) {
		super(frameManager.getDisplay());

		this.frameManager = frameManager;
		WindowStateProvider textResolver = frameManager.getTextResolver();
		// The id is used only as this lookup key. The resulting state is later passed to
		// registerFrame.
		title2 = textResolver.get(id);

		sizeStore = UiThread.getDisplay().forShell(getShell());
		addListener(new FrameCloseListener(this));
	}

	@Override
	protected void onOpen() {
		Point size = getDefaultSize();
		// The default size also serves as the minimum size, so a subclass that overrides
		// getDefaultSize also changes how small the window may shrink.
		setMinimumSize(size);

		registerFrame(title2);
	}

	@Override
	public void setTitle(String title) {
		// Skipping an identical title avoids rebuilding every menu when nothing changed.
		if (Objects.equals(getTitleText(), title)) {
			return;
		}

		super.setTitle(title);

		frameManager.rebuildMenus();
	}

	protected void registerFrame(@NotNull WindowState title2) {
		Point srcSize = computeDefaultBounds();
		WindowFrame control = this;
		Rectangle size = getInitialBounds(srcSize, control);

		applyState(title2, size);
	}

	protected Point computeDefaultBounds() {
		Point minSize = getDefaultSize();

		Shell shell = getShell();
		Display display = shell.getDisplay();
		Monitor primary = display.getPrimaryMonitor();
		Rectangle screenClient = primary != null ? DpiUtil.monitorWorkArea(primary) : display.getClientArea();
		// Example: a 1920x1080 work area gives 1440x900 as the upper candidate. DpiUtil.maxPoint
		// then combines it with the default size.
		int x = screenClient.width * 3 / 4;
		int y = screenClient.height * 5 / 6;

		Point maxSize = new Point(x, y);
		return DpiUtil.maxPoint(minSize, maxSize);
	}

	@NotNull
	public FrameManager getFrameManager() {
		FrameManager result = frameManager;
		return result;
	}

	public void registerWindowSetting(@NotNull SettingsRegistry registry) {
		registry.register("windows", item -> createWindowMenu((SubMenuBuilder) item));
	}

	protected WindowMenu createWindowMenu(SubMenuBuilder parent) {
		WindowMenu menu = new WindowMenu(parent, this);
		return menu;
	}

	// =========
	// = Hook  =
	// =========

	protected void layoutFrame(@NotNull Shell shell, @NotNull Control content, @Nullable Control tabBar) {
		// On Mac, or when there is no tab bar, the content fills a single cell and no tab bar is
		// placed.
		if (tabBar == null || Platform2.isMac()) {
			GridLayoutHelper layout = GridLayoutHelper.createGrid(shell);
			layout.addRowScaled();
			layout.addColumnGrow();
			layout.place(
					content,
					0,
					0
			);
		} else {
			GridLayoutHelper layout = GridLayoutHelper.createGridWith(shell, true);
			layout.addRowFixed();
			layout.addColumnFixed();
			layout.addRowScaled();
			layout.addColumnGrow();
			layout.place(
					tabBar,
					0,
					0
			);
			layout.place(
					content,
					2,
					0
			);
		}
	}

	@NotNull
	public final DialogParent getRepository() {
		DialogParent result = sizeStore;
		return result;
	}

	/**
	 * Updates the window menus.
	 */
	/*pp*/void onRefresh() {
		frameManager.rebuildMenus();
	}

}
