package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * A {@code FrameManager} consists of several application {@linkplain ContentFrame frames}.
 * Closing all frames and disposing the central {@linkplain org.eclipse.swt.widgets.Display display}
 * will exit the application.
 *
 * All frames and {@link WindowMenu}s need to be registered by the manager so it can track the state of
 * the overall application.
 *
 */
public final class FrameManager {

	private static final Logger2 log = LoggerFactory.getLogger("q.frameManager");

	/**
	 * List of open {@linkplain ContentFrame frames}.
	 */
	private final Collection<ContentFrame> frames = new ArrayList<>();
	private final List frameListeners = new ArrayList();
	private final List menuListeners = new ArrayList();

	private final ExitHandler exitHandler;

	/**
	 * Central display for this manager and the underlying SWT framework.
	 */
	private final Display display;

	private final WindowStateProvider textResolver;

	/**
	 * When true the application gets exit after closing the last frame.
	 */
	private boolean exitOnLastClose;

	/**
	 * Create a new manager for the given {@linkplain Display display}.
	 */
	public FrameManager(
			@NotNull ExitHandler exitHandler,
			@NotNull WindowStateProvider textResolver,
			@NotNull Display display) {
		UiThread.checkSwtThread();

		this.textResolver = textResolver;
		this.exitHandler = exitHandler;
		this.display = display;

		Menu menu = display.getMenuBar();
		if (menu != null) {
			exitHandler.buildMenu(menu, this);
		}
		// Without a menu bar, closing the last frame exits the application. With one, the
		// application keeps running.
		exitOnLastClose = menu == null;

		// Declining the exit clears doit and the event type, which cancels the close.
		display.addListener(SWT.Close, event -> {
			log.info("got close event");

			// veto ww-closing via red-cross
			boolean accepted = requestExit();
			if (!accepted) {
				event.doit = false;
				event.type = SWT.None;
			}
		});
	}

	public WindowStateProvider getTextResolver() {
		return textResolver;
	}

	public boolean isExitOnLastClose() {
		return exitOnLastClose;
	}

	public void setExitOnLastClose(boolean exitOnLastClose) {
		this.exitOnLastClose = exitOnLastClose;
	}

	public Collection<ContentFrame> getFrames() {
		return Collections.unmodifiableCollection(frames);
	}

	/**
	 * Closes all frames and requests the exit from the application using {@link System#exit(int)}.
	 *
	 * @return true: if all frames could be closed, false: if a frame asked the user to cancel the actual operation
	 */
	public boolean requestExit() {
		Runnable runnable = createExitRunnable();
		return exit(runnable);
	}

	/**
	 * Only the frame with the highest risk code is shown to the user. If the user declines,
	 * nothing is closed. If the user accepts, all frames close and then the runnable runs.
	 */
	public boolean exit(@NotNull Runnable runnable) {
		UiThread.checkSwtThread();

		// find risky frame
		CommandStatus selected = CommandStatus.OK;
		ContentFrame selectedFrame = null;
		Iterator iterator = frames.iterator();
		while (iterator.hasNext()) {
			ContentFrame frame = (ContentFrame) iterator.next();
			CommandStatus risk = frame.getCloseRisk();
			// The strict comparison means the first frame with the top code wins ties.
			if (risk.getCode() > selected.getCode()) {
				selected = risk;
				selectedFrame = frame;
			}
		}

		if (selected != CommandStatus.OK && selectedFrame != null) {
			boolean accepted = exitHandler.confirmExit(selected, selectedFrame, () -> {
				closeAllThen(runnable);
			});
			return accepted;
		} else {
			closeAllThen(runnable);
			return true;
		}
	}

	void rebuildMenus() {
		log.debug("rebuilding window menus");

		Iterator iterator = menuListeners.iterator();
		while (iterator.hasNext()) {
			WindowMenu listener = (WindowMenu) iterator.next();
			listener.rebuild();
		}
	}

	void addFrame(@NotNull ContentFrame frame) {
		UiThread.checkSwtThread();
		// A frame may be registered only once.
		Assertions.check(!frames.contains(frame));

		frames.add(frame);
		WindowFrame fo = frame;
		fireFrameAdded(fo);
	}

	void removeFrame(@NotNull ContentFrame frame) {
		UiThread.checkSwtThread();

		if (!frames.contains(frame)) {
			throw new RegistrationException("unknown frame " + frame);
		}
		frames.remove(frame);
		WindowFrame fo = frame;
		fireFrameRemoved(fo);

		// do we have more frames?
		if (frames.size() > 0) {
			// yes => nothing more to do
			return;
		}

		// => last dialog closed
		exitHandler.onAllFramesClosed();

		// Reached when the last frame is removed outside closeAllThen. The process then exits with
		// status 0.
		if (exitOnLastClose) {
			// => unconditional exit by definition
			Runnable runnable = createExitRunnable();
			disposeDisplayThen(runnable);
			return;
		}
	}

	/**
	 * Central display of this app.
	 *
	 * @return Central display of this app
	 */
	public Display getDisplay() {
		return display;
	}

	public void addFrameListener(FrameManagerListener listener) {
		frameListeners.add(listener);
	}

	public void removeFrameListener(FrameManagerListener listener) {
		frameListeners.remove(listener);
	}

	public void addMenuListener(@NotNull WindowMenu listener) {
		menuListeners.add(listener);
	}

	public void removeMenuListener(WindowMenu listener) {
		menuListeners.remove(listener);
	}

	public void fireFrameAdded(WindowFrame frame) {
		// Iterates over a copy, so listeners can add or remove listeners while being notified.
		Iterator listeners = new ArrayList(frameListeners).iterator();
		while (listeners.hasNext()) {
			FrameManagerListener listener = (FrameManagerListener) listeners.next();
			listener.frameAdded(frame);
		}
	}

	public void fireFrameRemoved(WindowFrame frame) {
		Iterator listeners = new ArrayList(frameListeners).iterator();
		while (listeners.hasNext()) {
			FrameManagerListener listener = (FrameManagerListener) listeners.next();
			listener.frameRemoved(frame);
		}
	}

	private void closeAllThen(Runnable runnable) {
		// notify overall app that frames are about to be closed
		exitHandler.beforeFramesClose(this);

		// close frames one by one
		boolean oldExit = exitOnLastClose;
		// Disabled while disposing so that removeFrame does not start its own exit on the last
		// frame. It is restored in finally even if a dispose throws.
		exitOnLastClose = false;
		try {
			// The copy is needed because each dispose removes its frame from frames through
			// removeFrame.
			Iterator iterator = new ArrayList(getFrames()).iterator();
			while (iterator.hasNext()) {
				ContentFrame frame = (ContentFrame) iterator.next();
				frame.dispose();
			}

			// notify after all frames are closed
			exitHandler.onAllFramesClosed();
		} finally {
			exitOnLastClose = oldExit;
		}

		disposeDisplayThen(runnable);
	}

	private void disposeDisplayThen(Runnable runnable) {
		// A failure to dispose is only logged, so the runnable still runs.
		try {
			UiThread.disposeDisplay();
		} catch (Exception e) {
			log.error("error disposing SWT", e);
		}

		runnable.run();
	}

	private static Runnable createExitRunnable() {
		return () -> System.exit(0);
	}

}
