/*
 * Base class that wraps one SWT Shell and handles its lifecycle, saves its bounds and places it on
 * screen. The constructor creates the shell and sends its activate, close, deactivate, dispose,
 * move, resize and show events to handleEvent. That method calls the subclass hooks, notifies
 * WindowListeners and writes bounds into the WindowState given to applyState. A static identity
 * map groups live windows by WindowState. A new window is then placed where other non-maximized
 * windows do not cover it: a second window of the same state, or one sized by getInitialBounds.
 * The maximize, minimize and full-screen actions handed out by the getters are refreshed together
 * after resizes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import com.miratra.q.core.prop.BooleanProperty;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Window behavior.
 */
public abstract class AbstractWindow implements Disposable {

	/**
	 * Read each time a shell opens; when true, openShell forces activation even if the caller did
	 * not ask for it.
	 */
	private static final BooleanProperty forceActive = new ForceActiveProperty();

	private static final Logger2 log = LoggerFactory.getLogger("q.frame");

	/**
	 * A {@link Map} from {@link WindowState} to the set of windows registered for that state.
	 */
	private static final Map/*<WindowState, Set<AbstractWindow>>*/ framesByState = StrategyHashMap.newIdentityMap();

	/**
	 * Action ids used as menu item keys by addCloseMenu, addFullScreenMenu and addWindowMenu.
	 */
	public static final ActionId closeKey = ActionId.of("file-close");

	public static final ActionId fullScreenKey = ActionId.of("window-fullScreen");
	public static final ActionId maximizeKey = ActionId.of("window-maximize");
	public static final ActionId minimizeKey = ActionId.of("window-minimize");

	/**
	 * Also used by MaximizeAction as its label whenever it does not show "Restore".
	 */
	private static final String maximizeLabel = Platform2.isMac() ? "Zoom" : "Maximize";

	/**
	 * The close shortcut is Command+W on macOS and Control+F4 elsewhere.
	 */
	public static final Accelerator windowAccelerator =
			Platform2.isMac() ? Accelerator.of(SWT.COMMAND, 'W') : Accelerator.of(SWT.CONTROL, SWT.F4);

	/**
	 * True on Windows, on macOS 10.7 or later, and on Linux unless the desktop session is reported
	 * as i3. It gates the full-screen menu items and the full-screen step in applyBounds.
	 */
	public static final boolean fullScreenSupported;
	static {
		// full-screen support is disabled on Linux in the i3 window manager
		boolean supported = Platform2.isWindows() || Platform2.isMac10_7OrLater();
		if (Platform2.isLinux() && !"i3".equals(Platform2.getDesktopSession())) {
			supported = true;
		}

		fullScreenSupported = supported;
	}

	/**
	 * Added to only on the SWT thread; handleEvent notifies the listeners in insertion order.
	 */
	private final Collection listeners; // of WindowListener

	/**
	 * Kept apart from the shell text so toString and getTitleText can still show it after the
	 * shell is disposed; it is null until setTitle.
	 */
	private String title;

	final Shell shell;
	private WindowAction fullScreenAction;
	private WindowAction maximizeAction;
	private WindowAction minimizeAction;

	private boolean initialized;
	private boolean opened;
	private boolean disposed;

	/**
	 * The WindowState this window is registered under and saves into. applyState sets it and
	 * unregisterFrame clears it on dispose; while it is null, saveBounds does nothing.
	 */
	private WindowState state;
	/**
	 * Set by applyState only when plain bounds were applied, meaning neither zoomed nor maximized;
	 * openShell clears it before open() to detect that case during opening.
	 */
	private boolean boundsApplied;

	/**
	 * Non-null while a coalesced action refresh is queued after a resize.
	 */
	private Runnable pendingActionUpdate;

	/**
	 * Must be called on the SWT thread; a single listener instance forwards all seven shell event
	 * types to handleEvent.
	 */
	protected AbstractWindow(@NotNull Display display) {
		listeners = new ArrayList<>();

		UiThread.checkSwtThread();
		shell = new Shell(display, SWT.TITLE | SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.CLOSE);

		Listener listener = event -> handleEvent(event);
		shell.addListener(SWT.Activate, listener);
		shell.addListener(SWT.Close, listener);
		shell.addListener(SWT.Deactivate, listener);
		shell.addListener(SWT.Dispose, listener);
		shell.addListener(SWT.Move, listener);
		shell.addListener(SWT.Resize, listener);
		shell.addListener(SWT.Show, listener);

		setIcons(Dialogs.getIcons());
	}

	@Override
	public String toString() {
		// If setTitle was never called, title is null here and the text starts with "null (".
		return title + " (" + getClass().getName() + Debug.describe(shell) + ")";
	}

	@Override
	public final boolean isDisposed() {
		return disposed;
	}

	public final Shell getShell() {
		return shell;
	}

	/**
	 * Creates the contents of the shell; called once from {@link #ensureInitialized()}.
	 */
	protected abstract void initShell(@NotNull Shell shell);

	protected Point getDefaultSize() {
		return Layouts.getSizeDefault(shell);
	}

	/**
	 * Requires at least one image; on macOS, and off the SWT thread, the call silently does
	 * nothing.
	 */
	public void setIcons(@NotNull Image... images) {
		Assertions.check(images.length > 0);

		if (Platform2.isMac()) {
			return;
		}

		if (UiThread.isSwtThread()) {
			shell.setImages(images);
		}
	}

	public final void setModified(boolean modified) {
		shell.setModified(modified);
	}

	public final String getTitleText() {
		// Returns diagnostic text instead of throwing when called off the SWT thread or after
		// disposal.
		if (!UiThread.isSwtThread()) {
			return "must not be accessed from non-SWT thread";
		}

		if (shell.isDisposed()) {
			return "*** disposed *** (" + title + ")";
		}

		return shell.getText();
	}

	public final boolean isMinimized() {
		return shell.getMinimized();
	}

	public final void setMinimized(boolean minimized) {
		shell.setMinimized(minimized);
	}

	public void restoreAndActivate() {
		setMinimized(false);
		activate();
	}

	public final void show() {
		openShell(false);
	}

	/**
	 * The shell must be undisposed and hidden. shell.open() fires SWT.Show, so onOpen and the
	 * listeners' onOpen run before this method returns.
	 */
	public final void openShell(boolean force) {
		Assertions.check(!disposed);
		Assertions.check(!shell.isVisible());

		shell.getDisplay().update();

		boundsApplied = false;
		shell.open();

		// On Linux, the shell may still come up maximized even though applyState applied plain
		// bounds while it opened. In that case the maximized state is undone so the stored bounds
		// take effect.
		if (Platform2.isLinux() && boundsApplied && shell.getMaximized()) {
			shell.setMaximized(false);
		}

		if (force || forceActive.getValue()) {
			log.info("Forcing shell '" + title + "' to become active");
			shell.forceActive();
		}
	}

	public final UiAction getCloseAction() {
		return new CloseAction(this);
	}

	/**
	 * Each call builds a new action and replaces the field, so only the most recently returned
	 * full-screen action is refreshed after resizes. It starts selected if the shell is already
	 * full screen.
	 */
	public final UiAction getFullScreenAction() {
		fullScreenAction = new FullScreenAction(this);
		fullScreenAction.setSelectable(true);
		fullScreenAction.update();
		return fullScreenAction;
	}

	public final UiAction getMaximizeAction() {
		maximizeAction = new MaximizeAction(this);
		maximizeAction.update();
		return maximizeAction;
	}

	/**
	 * Unlike the other getters, this one does not update the action when it is created; its
	 * enabled state is first refreshed on the next resize.
	 */
	public final UiAction getMinimizeAction() {
		minimizeAction = new MinimizeAction(this);
		return minimizeAction;
	}

	public static void addCloseMenu(@NotNull MenuStructure menu, @NotNull ShortcutRegistrar shortcuts) {
		menu.addItem(closeKey, DialogStrings.getClose(), shortcuts).keyStroke(windowAccelerator);
	}

	/**
	 * Adds the item only on macOS with full-screen support; other platforms get it from
	 * addWindowMenu instead.
	 */
	public static void addFullScreenMenu(@NotNull MenuStructure menu, @NotNull ShortcutRegistrar shortcuts) {
		if (Platform2.isMac() && fullScreenSupported) {
			menu.addSeparator();
			menu.addItem(fullScreenKey, "Enter Full Screen", shortcuts).keyStroke(Accelerator.of(SWT.CONTROL | SWT.COMMAND, 'F'));
			menu.addSeparator();
		}
	}

	/**
	 * On macOS, minimize gets Command+M and no full-screen item is added here; elsewhere full
	 * screen is added with F11 when supported.
	 */
	public static void addWindowMenu(@NotNull MenuStructure menu, @NotNull ShortcutRegistrar shortcuts) {
		menu.addSeparator();

		if (Platform2.isMac()) {
			menu.addItem(maximizeKey, maximizeLabel, shortcuts);
			menu.addItem(minimizeKey, "Minimize", shortcuts).keyStroke(Accelerator.of(SWT.COMMAND, 'M'));
		} else {
			menu.addItem(maximizeKey, maximizeLabel, shortcuts);
			menu.addItem(minimizeKey, "Minimize", shortcuts);

			if (fullScreenSupported) {
				menu.addItem(fullScreenKey, "Full Screen", shortcuts).keyStroke(Accelerator.of(SWT.NONE, SWT.F11));
			}
		}

		menu.addSeparator();
	}

	/**
	 * Returns bounds of the given size on the primary monitor, placed so that other known windows are not obscured.
	 */
	public static Rectangle getInitialBounds(@NotNull Point size, @NotNull AbstractWindow window) {
		// Uses the primary monitor's work area, or the display's client area when there is no
		// primary monitor; the window itself is ignored when avoiding the others.
		Display display = window.shell.getDisplay();
		Monitor primaryMonitor = display.getPrimaryMonitor();
		Point position = adjustPosition(window, size, primaryMonitor != null ? DpiUtil.monitorWorkArea(primaryMonitor) : display.getClientArea());
		return new Rectangle(position.x, position.y, size.x, size.y);
	}

	/**
	 * Idempotent. The flag is set only after both hooks return, so if either throws, a later call
	 * runs them again.
	 */
	public final void ensureInitialized() {
		if (initialized) {
			return;
		}

		initShell(shell);
		onCreate(shell);
		initialized = true;
	}

	public void applyState(@NotNull WindowState windowState, @NotNull Rectangle fallback) {
		applyState(windowState, fallback, false);
	}

	/**
	 * @param windowState
	 * 		    persistent "state" of a window
	 * @param fallback
	 * 		    bounds to be used if windowState does not have any defined
	 * @param forceFallback
	 * 		    if true, always use "fallback" bounds
	 */
	protected void applyState(@NotNull WindowState windowState, @NotNull Rectangle fallback, boolean forceFallback) {
		// A window may be bound to only one WindowState; applying the same state again is allowed.
		Assertions.check(state == null || state == windowState);
		state = windowState;

		// isFirst is true when no other window is registered under this state.
		boolean isFirst = registerFrame(windowState);

		Rectangle bounds = windowState.getBounds(shell);
		// The stored bounds are replaced by the fallback, which is also written back so the state
		// has bounds from now on.
		if (forceFallback || bounds == null) {
			bounds = fallback;

			windowState.setBounds(fallback, DpiUtil.getDpiFactor(shell));
		}
		bounds = DpiUtil.clampToDisplay(bounds, shell.getDisplay());

		// A second window of the same state would otherwise open exactly over the first. Its
		// position is moved to free space on the monitor at its stored top-left corner, and its
		// size is kept.
		if (!isFirst && !forceFallback) {
			// compute position if another frame of this type is already open
			Rectangle monitor = DpiUtil.monitorBoundsAt(new Point(bounds.x, bounds.y), shell.getDisplay());
			Point position = adjustPosition(this, new Point(bounds.width, bounds.height), monitor);
			bounds.x = position.x;
			bounds.y = position.y;
		}

		// forceFallback also discards the stored full-screen and maximized flags.
		boolean zoomed = !forceFallback && windowState.isZoomed();
		boolean maximized = !forceFallback && windowState.isMaximized();
		applyBounds(bounds, zoomed, maximized);
		if (!zoomed && !maximized) {
			boundsApplied = true;
		}
	}

	public final void close() {
		shell.close();
	}

	/**
	 * Bounds are saved before disposal because saveBounds needs a visible shell.
	 */
	public final void dispose() {
		saveBounds();
		shell.dispose();
	}

	public final void addListener(@NotNull WindowListener listener) {
		UiThread.checkSwtThread();
		listeners.add(listener);
	}

	/**
	 * Activates the innermost open modal child if there is one, so activation lands on the dialog
	 * rather than on the window it blocks. Linux always uses forceActive; elsewhere the call is
	 * skipped when the target is already active.
	 */
	public void activate() {
		Shell toActivate = findModalShell(shell);
		if (toActivate == null) {
			toActivate = shell;
		}

		if (Platform2.isLinux()) {
			toActivate.forceActive();
		} else {
			Display display = toActivate.getDisplay();
			if (display.getActiveShell() == toActivate) {
				return;
			}
			toActivate.setActive();
		}
	}

	/**
	 * Clamps the given point in place and then uses it as the shell minimum, so the caller's Point
	 * is modified. For example, 2000x900 against a 1920x1040 work area becomes 1920x900.
	 */
	protected final void setMinimumSize(@NotNull Point preferredSize) {
		// make sure minimum size is not greater than screen size
		Display display = shell.getDisplay();
		Monitor monitor = display.getPrimaryMonitor();
		Rectangle area = monitor != null ? DpiUtil.monitorWorkArea(monitor) : display.getClientArea();
		preferredSize.x = Math.min(preferredSize.x, area.width);
		preferredSize.y = Math.min(preferredSize.y, area.height);

		shell.setMinimumSize(preferredSize);
	}

	public void setTitle(String title) {
		this.title = title;
		shell.setText(title);
	}

	/**
	 * Called after {@link #initShell} from {@link #ensureInitialized()}.
	 */
	protected void onCreate(@NotNull Shell createdShell) {
	}

	protected void onOpen() {
	}

	/**
	 * handleEvent has already vetoed the native close when this runs. A subclass that overrides
	 * this without calling dispose keeps the window open.
	 */
	protected void onClose() {
		dispose();
	}

	protected void onDisposed() {
	}

	/**
	 * Returns the innermost modal shell below the given one, or the shell itself if it is modal.
	 */
	@Nullable
	private Shell findModalShell(@NotNull Shell shell) {
		// Depth-first search. A modal descendant found under an earlier child wins over later
		// children and over the shell itself; disposed children are skipped.
		for (Shell child : shell.getShells()) {
			if (child.isDisposed()) {
				continue;
			}

			Shell result = findModalShell(child);
			if (result != null) {
				return result;
			}
		}

		if ((shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) > 0) {
			return shell;
		}

		return null;
	}

	private void handleEvent(Event event) {
		// Resizes that arrive while a refresh is queued are dropped, so a burst of resize events
		// leads to one asynchronous update of the current actions.
		if (event.type == SWT.Resize) {
			if (pendingActionUpdate != null) {
				return;
			}
			Runnable runnable = () -> {
				if (fullScreenAction != null) {
					fullScreenAction.update();
				}
				if (maximizeAction != null) {
					maximizeAction.update();
				}
				if (minimizeAction != null) {
					minimizeAction.update();
				}

				// Cleared at the end of the run so that the next resize queues a new refresh.
				pendingActionUpdate = null;
			};
			pendingActionUpdate = runnable;
			UiThread.asyncExecUnlessDisposed(runnable, shell);
		} else if (event.type == SWT.Move) {
			saveBounds();
		} else if (event.type == SWT.Show) {
			log.info("opening " + Debug.describe(this));

			// onOpen runs before the opened flag is set and before the listeners are told.
			onOpen();

			opened = true;
			for (WindowListener listener : (Collection<WindowListener>) listeners) {
				listener.onOpen();
			}
		} else if (event.type == SWT.Close) {
			// A close request before the shell was shown is not vetoed and goes ahead normally.
			if (!opened) {
				return;
			}

			saveBounds();

			// Vetoes the native close and leaves the decision to onClose, which by default
			// disposes the window.
			event.doit = false;
			onClose();
		} else if (event.type == SWT.Dispose) {
			// Marked disposed before the hooks run, so isDisposed is already true inside
			// onDisposed and the listeners.
			opened = false;
			disposed = true;

			saveBounds();

			// Any exception is logged rather than propagated; the cleanup steps after the failing
			// one are skipped.
			try {
				DockIconHandler.forgetShell(shell);

				log.info("closed " + Debug.describe(this));

				// Removes this window from framesByState so that later placements no longer take
				// it into account.
				unregisterFrame();
				onDisposed();
				for (WindowListener listener : (Collection<WindowListener>) listeners) {
					listener.onClosed();
				}
			} catch (Exception e) {
				log.error("failed to dispose " + Debug.describe(this), e);
			}
		} else if (event.type == SWT.Activate) {
			log.debug("activated " + Debug.describe(this));

			DockIconHandler.bringToFront(shell);
			for (WindowListener listener : (Collection<WindowListener>) listeners) {
				listener.onActivated();
			}
		} else if (event.type == SWT.Deactivate) {
			saveBounds();
			for (WindowListener listener : (Collection<WindowListener>) listeners) {
				listener.onDeactivated();
			}
		}
	}

	/**
	 * Saves bounds if necessary.
	 */
	protected final void saveBounds() {
		// Nothing is saved before applyState has set a state, or while the shell is hidden.
		if (state == null || !shell.isVisible()) {
			return;
		}

		// The state's maximized flag records full screen and its zoomed flag records an
		// SWT-maximized shell, matching how applyBounds reads them. The early returns keep the
		// last normal bounds from being overwritten by the enlarged ones.
		boolean fullScreen = shell.getFullScreen();
		state.setMaximized(fullScreen);
		if (fullScreen) {
			return;
		}

		boolean maximized = shell.getMaximized();
		state.setZoomed(maximized);
		if (maximized) {
			return;
		}

		Rectangle bounds = shell.getBounds();
		log.debug("saving bounds " + bounds + " for " + Debug.describe(this));
		state.setBounds(bounds, DpiUtil.getDpiFactor(shell));
	}

	protected final void applyBounds(Rectangle bounds, boolean zoomed, boolean maximized) {
		log.debug("setting bounds " + bounds + " for " + Debug.describe(this));

		shell.setBounds(bounds);

		// On macOS 10.12 or later, a window opened while the active window's root shell is full
		// screen also goes full screen.
		if (!maximized && Platform2.isMac10_12OrLater()) {
			// go full-screen as well if the active shell is full-screen
			Shell activeShell = DpiUtil.getRootShell(shell.getDisplay().getActiveShell());
			if (activeShell != null && !activeShell.isDisposed() && activeShell.getFullScreen()) {
				maximized = true;
			}
		}

		// Full screen is entered by maximizing now and switching to full screen asynchronously;
		// the switch is skipped if the shell has child shells by then. When full screen is
		// unsupported, a maximized state falls through to the zoomed check.
		if (maximized && fullScreenSupported) {
			log.debug("full-screen " + Debug.describe(this));
			shell.setMaximized(true);

			UiThread.asyncExecUnlessDisposed(() -> {
				if (shell.getShells().length > 0) {
					return;
				}
				shell.setFullScreen(true);
			}, shell);
		} else if (zoomed) {
			log.debug("maximizing " + Debug.describe(this));
			shell.setMaximized(true);
		}
	}

	/**
	 * Returns a position for a window of the given size within the viewport that is not obscured by other
	 * non-maximized windows known to this {@link AbstractWindow} infrastructure.
	 */
	private static Point adjustPosition(AbstractWindow toPlace, Point rightBottomDelta, Rectangle viewport) {
		// Windows under every state count, not just toPlace's own. Each one adds its bounds as
		// occupied space, except toPlace itself, disposed windows (which are logged) and maximized
		// windows. rightBottomDelta is the size that has to fit.
		FreeSpaceFinder freeSpaceFinder = new FreeSpaceFinder(viewport);

		for (WindowState state : (Set<WindowState>) framesByState.keySet()) {
			Set/*<AbstractWindow>*/ frames = (Set) framesByState.get(state);

			for (Object o : frames) {
				AbstractWindow frame = (AbstractWindow) o;

				if (frame == toPlace) {
					continue;
				}

				if (frame.shell.isDisposed()) {
					log.error("frame already disposed " + Debug.describe(frame));
					continue;
				}

				if (frame.shell.getMaximized()) {
					continue;
				}

				Rectangle bounds = frame.shell.getBounds();
				freeSpaceFinder.addRect(bounds);
			}
		}

		return freeSpaceFinder.findFreePosition(rightBottomDelta);
	}

	/**
	 * @param windowState
	 * 		windowState belonging to <code>this</code>
	 * @return true iff no prior frame with given <code>windowState</code> exists
	 */
	private boolean registerFrame(WindowState windowState) {
		// Windows are grouped by state identity. Adding the same window twice leaves the set
		// unchanged, so the set size still tells whether any other window shares the state.
		Set/*<AbstractWindow>*/ set = (Set) framesByState.get(windowState);
		if (set == null) {
			set = new IdentitySet(HashStrategy.IDENTITY_STRATEGY);
			framesByState.put(windowState, set);
		}

		set.add(this);
		return set.size() == 1;
	}

	private void unregisterFrame() {
		if (state == null) {
			return;
		}

		// Asserts that this window was registered; a set that becomes empty is removed so the map
		// keeps no stale states.
		Set/*<AbstractWindow>*/ set = (Set) Assertions.checkNotNull(framesByState.get(state));
		Assertions.check(set.remove(this));
		if (set.isEmpty()) {
			framesByState.remove(state);
		}

		state = null;
	}

	static String getMaximizeLabel() {
		return maximizeLabel;
	}
}
