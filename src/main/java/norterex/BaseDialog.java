/*
 * Creates and runs modal dialogs, each in its own SWT shell. The constructor picks the parent
 * shell and the modality. show() builds the content through populateShell, sizes the shell, can
 * disable the parent and then opens the shell. A dispose listener later re-enables the parent and
 * passes the result to the caller's OptionHandler. result starts at -1, and close() stores the
 * chosen option before it disposes the shell, so the handler sees that option.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class of modal dialogs, each of which owns a separate {@link Shell}.
 * <p>
 * Implementers of this class must initialize all content in
 * {@link #populateShell}.
 *
 * @see #getSettings()
 * @see #setSettings(String,WindowStateProvider)
 */
public abstract class BaseDialog implements Disposable
{
	/**
	 * Command+W accelerator; PLAIN_STYLE below is Esc with no modifier.
	 */
	static final Accelerator DEFAULT_STYLE = Accelerator.of(SWT.COMMAND, 'W');
	static final Accelerator PLAIN_STYLE = Accelerator.of(0, SWT.ESC);
	/**
	 * Read once, when the class loads, from the dialog.disableParent property (default true). It
	 * decides whether show() disables the parent shell and whether the close handler enables it
	 * again.
	 */
	static final boolean DISABLE_PARENT_WHILE_OPEN = new DisableParentProperty().getValue();
	/**
	 * True only on Linux when the desktop session reports "mate"; show() passes it to the
	 * force-active property.
	 */
	private static final boolean IS_MATE_DESKTOP = Platform2.isLinux() && "mate".equals(Platform2.getDesktopSession());
	private static final com.miratra.q.core.prop.BooleanProperty preferenceSource = new ForceActiveDialogProp();
	/**
	 * Sequence number that goes into debugName; it grows once per openShell call, so it counts
	 * dialogs shown, not dialogs created.
	 */
	private static int dialogCounter;
	/**
	 * When set, show() reposts itself to the event queue instead of opening, and the reposted call
	 * checks the flag again each time it runs.
	 */
	static boolean deferredShow;

	/**
	 * Reads a marker stored on the shell under the key "miratra.disposing".
	 */
	static boolean isDisposing(Shell shell)
	{
		// Compares by identity with Boolean.TRUE; DialogCloseHandler sets the marker when the
		// shell's dispose event arrives, and before that the value is null.
		return shell.getData("miratra.disposing") == Boolean.TRUE;
	}

	protected abstract void populateShell(@NotNull Shell shell);

	/**
	 * Captured in the constructor so that a missing title reported by openShell points at the code
	 * that created the dialog, not at show().
	 */
	private final Throwable creationStack;

	final DialogParent owner;
	final Shell shell;
	String debugName;

	private String title;
	/**
	 * Stays -1 until close() stores the chosen option; the close handler passes this value to the
	 * OptionHandler.
	 */
	int result;

	private WindowState shellSettings;
	private boolean alwaysVisible;

	/**
	 * The control of the parent shell that had focus when show() disabled the parent; it gets
	 * focus back after the dialog closes if it still lives in that parent.
	 */
	Control focusBefore;

	protected BaseDialog(int style, @NotNull DialogParent parent)
	{
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		this.creationStack = new Throwable();
		this.result = -1;
		UiThread.checkSwtThread();

		// a disposed parent shell is treated as no parent shell
		Shell shell = parent.getShell();
		if (shell != null && shell.isDisposed())
		{
			shell = null;
		}
		final int requestedStyle = style;

		final Display display = Display.getDefault();

		if (shell != null)
		{
			final Shell po;

			// A parent with the SWT.MIN style is not checked for modality; any other parent that
			// is application modal makes this dialog application modal too.
			po = (shell.getStyle() & SWT.MIN) != 0 ? null : shell;

			if (po != null)
			{
				if ((po.getStyle() & SWT.APPLICATION_MODAL) != 0)
				{
					style = style | SWT.APPLICATION_MODAL;
				}
			}
		}
		else if (Platform2.isMac10_10OrLater())
		{
			final Shell activeShell;
			final Shell topShell;

			// With no usable parent on macOS 10.10 or later, the active shell becomes the parent
			// when its root shell is full screen, so the dialog is created as a child of that
			// window instead of as a top-level shell.
			activeShell = display.getActiveShell();
			topShell = DpiUtil.getRootShell(activeShell);

			if (topShell != null && !topShell.isDisposed() && !activeShell.isDisposed() && topShell.getFullScreen())
			{
				shell = activeShell;
			}
		}

		// A root owner always forces application modality. Otherwise a dialog that did not become
		// application modal above gets primary modality; for example, a non-root owner with a
		// non-modal parent shell yields SWT.PRIMARY_MODAL.
		if (parent.isRoot())
		{
			style |= SWT.APPLICATION_MODAL;
		}

		if ((style & SWT.APPLICATION_MODAL) == 0)
		{
			style |= (SWT.PRIMARY_MODAL);
		}

		this.shell = shell != null ? new Shell(shell, style) : new Shell(display, style);
		this.shell.setImages(Dialogs.getIcons());

		// Without a parent shell, the given owner is replaced by the DialogParent that the display
		// returns for the new shell.
		if (shell == null)
		{
			parent = UiThread.getDisplay().forShell(this.shell);
		}

		this.owner = parent;

		// One filter instance receives the activation, close, move and resize events of the shell.
		final DialogEventFilter adapter = new DialogEventFilter(this);
		this.shell.addListener(SWT.Activate, adapter);
		this.shell.addListener(SWT.Close, adapter);
		this.shell.addListener(SWT.Move, adapter);
		this.shell.addListener(SWT.Resize, adapter);

		// Checked against the caller's original style, so key and traverse handling is added only
		// when SWT.CLOSE was requested.
		if ((requestedStyle & SWT.CLOSE) != 0)
		{
			this.shell.addListener(SWT.Traverse, adapter);
			this.shell.addListener(SWT.KeyDown, adapter);
		}
	}

	@Override public final boolean isDisposed()
	{
		return this.shell.isDisposed();
	}

	@Override public String toString()
	{
		final StringBuilder s = new StringBuilder();

		if (Debug.VERBOSE)
		{
			s.append(this.getClass().getName());
			s.append(" ");
		}
		s.append(Debug.identityTag(this));
		s.append(" - ");
		// A dialog without a title prints as " - null" here.
		s.append(this.title);

		return s.toString();
	}

	public final String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;

		// On macOS the shell text is left unset; the title is still kept for toString, debugName
		// and the missing-title check in openShell.
		if (!Platform2.isMac())
		{
			this.shell.setText(title);
		}
	}

	public final WindowState getSettings()
	{
		return this.shellSettings;
	}

	public void setSettings(@NotNull WindowState settings)
	{
		if (settings == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		this.shellSettings = settings;
	}

	public void setSettings(@NotNull String name, @NotNull WindowStateProvider settings)
	{
		if (name == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (settings == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		this.shellSettings = settings.get(name);
	}

	public void setSettings(@NotNull String name, int defaultWidth, @NotNull WindowStateProvider settings)
	{
		if (name == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (settings == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		this.shellSettings = settings.get(name, defaultWidth);
	}

	public void setSettings(@NotNull String name, int defaultWidth, int defaultHeight, @NotNull WindowStateProvider settings)
	{
		if (name == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (settings == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		this.shellSettings = settings.get(name, defaultWidth, defaultHeight);
	}

	public boolean isVisible()
	{
		return this.shell.isVisible();
	}

	@NotNull public final DialogParent getOwner()
	{
		final DialogParent owner = this.owner;
		if (owner == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		else
		{
			return owner;
		}
	}

	@NotNull public final Shell getShell()
	{
		final Shell shell = this.shell;
		if (shell == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		else
		{
			return shell;
		}
	}

	public void markAlwaysVisible()
	{
		this.alwaysVisible = true;
	}

	@Nullable protected final Button getDefaultButton()
	{
		return this.shell.getDefaultButton();
	}

	protected final void setDefaultButton(Button button)
	{
		this.shell.setDefaultButton(button);
	}

	public final void show(@NotNull OptionHandler action)
	{
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		UiThread.checkSwtThread();

		if (deferredShow)
		{
			UiThread.asyncExecUnlessDisposed(() -> {
				if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
				this.show(action);
			}, this.shell);
			return;
		}

		// Builds and sizes the content before the parent is disabled and before the shell becomes
		// visible.
		this.openShell();

		final Shell parent = (Shell) this.shell.getParent();

		if (BaseDialog.DISABLE_PARENT_WHILE_OPEN && parent != null)
		{
			// remember the focused control of the parent before disabling it
			this.focusBefore = parent.getDisplay().getFocusControl();
			// A focused control that lives in another shell is not remembered.
			if (this.focusBefore != null && this.focusBefore.getShell() != parent)
			{
				this.focusBefore = null;
			}

			parent.setEnabled(false);
		}
		// Registered before the owner check, so a dialog the owner rejects still re-enables its
		// parent and reports its result, normally -1, to the action.
		this.shell.addListener(SWT.Dispose, new DialogCloseHandler(this, parent, action));

		if (!this.owner.accepts(this))
		{
			this.shell.dispose();
			return;
		}

		UiThread.getDisplay().fireChanged();
		// Forced activation comes from markAlwaysVisible or from the ForceActiveDialogProp
		// property, which receives IS_MATE_DESKTOP in its getValue call.
		final boolean forceActive = this.alwaysVisible || BaseDialog.preferenceSource.getValue(BaseDialog.IS_MATE_DESKTOP);
		final Display display = this.shell.getDisplay();

		// open() is used only when activation is forced, on macOS, when this is the display's only
		// shell, or when the parent is the active shell. Otherwise setVisible shows the shell
		// without the activation that open() requests.
		if (forceActive || Platform2.isMac() || display.getShells().length == 1 || display.getActiveShell() == this.shell.getParent())
		{
			this.shell.open();
			// forceActive is called only if the shell survived open().
			if (forceActive && !this.shell.isDisposed())
			{
				this.shell.forceActive();
			}
		}
		else
		{
			// While the dialog waits in the background its task bar item is paused; the first
			// activation or disposal resumes it.
			final TaskBarProgress taskItem = TaskBarProgress.forShell(this.shell);
			if (taskItem != null)
			{
				final Listener listener = event -> {
					switch (event.type)
					{
						case SWT.Activate:
						case SWT.Dispose:
							taskItem.setPaused(false);
							break;
					}
				};

				this.shell.addListener(SWT.Activate, listener);
				this.shell.addListener(SWT.Dispose, listener);
				taskItem.setPaused(true);
			}
			this.shell.setVisible(true);
		}
	}

	/**
	 * Applies the window state set by {@link #setSettings}, or a default one.
	 *
	 * @see WindowState
	 */
	protected void applySettings(@NotNull Shell composite)
	{
		if (composite == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		final WindowState s;
		s = this.shellSettings != null ? this.shellSettings : new WindowState();
		s.restore(composite);
	}

	/**
	 * Stores the window state of the shell, if settings have been set.
	 *
	 * @see WindowState
	 */
	protected void saveSettings(@NotNull Shell shell)
	{
		if (shell == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (this.shellSettings != null)
		{
			this.shellSettings.capture(shell);
		}
	}

	protected void onCancel()
	{
		// Cancel reports option -1, the same value result holds before any close.
		this.close(-1);
	}

	protected void onOpened()
	{
		UiThread.checkSwtThread();
		this.focusFirstControl();
	}

	/**
	 * Moves the focus into the shell.
	 */
	protected void focusFirstControl()
	{
		final Control composite = DpiUtil.findFirstFocusable(this.shell);
		if (composite != null)
		{
			composite.setFocus();
		}
	}

	public final void close(int status)
	{
		UiThread.checkSwtThread();
		// Closing a dialog that is already disposed is ignored, so result keeps its first value.
		if (this.shell.isDisposed()) {return;}

		this.getLog().info("Closing dialog with option " + this.describeOption(status) + " - " + this.debugName);

		// Stored before disposal because the dispose listener reads result to report the option.
		this.result = status;
		this.dispose(status);
	}

	protected void dispose(int status)
	{
		// Child shells that are still open are only logged; disposing this shell also disposes
		// them.
		if (this.hasChildShells())
		{
			this.getLog().warn("Closing dialog with child dialog(s) - " + this.debugName + " " + this.toString(), new Throwable());
		}

		this.shell.dispose();
	}

	/**
	 * Hook called from the dispose listener after the owner has been notified and before the
	 * result is delivered.
	 */
	protected void onDispose()
	{}

	@NotNull String describeOption(int result)
	{
		final StringBuilder b = new StringBuilder(10);
		// Known options get a name: 2 gives "OK - 2" and -1 gives "Cancel - -1"; any other value,
		// such as 7, gives just "7".
		if (result == -1)
		{
			b.append("Cancel");
		}
		else if (result == 2)
		{
			b.append("OK");
		}
		else if (result == 8)
		{
			b.append("Yes");
		}
		else if (result == 4)
		{
			b.append("No");
		}
		if (b.length() > 0)
		{
			b.append(" - ");
		}
		b.append(result);

		final String string = b.toString();
		if (string == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		else
		{
			return string;
		}
	}

	private void openShell()
	{
		// A missing title throws, carrying the creation stack, when Debug.STRICT is set; otherwise
		// it is only logged.
		if (this.title == null)
		{
			if (Debug.STRICT)
			{
				throw new RegistrationException("no title specified", this.creationStack);
			}
			else
			{
				this.getLog().warn("no title specified", new Throwable(this.creationStack));
			}
		}

		// debugName takes the counter before the increment, so the first dialog shown is number 0.
		this.debugName = BaseDialog.dialogCounter + " (" + Debug.identityTag(this.shell) + ") '" + this.toString() + "' (owner: " + Debug.identityTag(this.shell.getParent()) + ")";
		BaseDialog.dialogCounter += 1;
		this.getLog().info("Showing dialog " + this.debugName);

		this.shell.setLayout(new FillLayout());
		this.populateShell(this.shell);

		// The default size becomes both the minimum and the initial size; applySettings runs
		// afterwards, so a stored window state can replace it.
		final Point size = Layouts.getSizeDefault(this.shell);
		this.shell.setMinimumSize(size);

		this.shell.setSize(size);

		this.applySettings(this.shell);
	}

	private Logger2 getLog()
	{
		return LoggerFactory.getLogger("q.dialog");
	}

	private boolean hasChildShells()
	{
		// Counts the direct child shells of the dialog shell.
		return this.shell.getShells().length > 0;
	}

	/**
	 * Dispose listener of a shown dialog. It marks and unregisters the dialog at once, then
	 * delivers the result on a later turn of the event loop once the shell is really gone. Its
	 * shell field holds the parent shell, not the dialog's shell.
	 */
	private static final class DialogCloseHandler implements Runnable, Listener {
		final Shell shell;
		final OptionHandler optionHandler;
		final BaseDialog dialog;

		/*package*/ DialogCloseHandler (BaseDialog dialog, Shell shell, OptionHandler optionHandler) {
			this.dialog = dialog;
			this.shell = shell;
			this.optionHandler = optionHandler;
			}

		@Override
		public void handleEvent (Event event) {
			if (this.dialog.hasChildShells ()) {
				this.dialog.getLog ().warn ("Disposing dialog with child dialog(s) - " + this.dialog.debugName + " " + this.toString (), new Throwable ());
				}
			// A dialog must be disposed only once; the "miratra.disposing" marker is set right after
			// this check so a second dispose trips the assertion.
			Assertions.check (this.dialog.shell.getData ("miratra.disposing") == null);
			this.dialog.shell.setData ("miratra.disposing", Boolean.TRUE);
			this.dialog.getLog ().debug ("Disposing dialog " + this.dialog.debugName);
			// Cleanup runs in this order: dock icon, owner, subclass hook, then the deferred run()
			// that reports the result.
			DockIconHandler.forgetShell (this.dialog.shell);
			this.dialog.owner.onDialogDisposed (this.dialog);
			this.dialog.onDispose ();
			this.dialog.getLog ().debug ("Cleaned up dialog " + this.dialog.debugName);
			UiThread.asyncExec (this);
			}

		@Override
		public void run () {
			this.dialog.getLog ().debug ("Close-handler for dialog " + this.dialog.debugName);
			if (this.dialog.shell.isDisposed ()) {
				// The parent is enabled again only when show() could have disabled it and it still
				// exists; focus returns only to the remembered control, and only if that control
				// still lives in the parent.
				if (BaseDialog.DISABLE_PARENT_WHILE_OPEN && this.shell != null && !this.shell.isDisposed ()) {
					this.dialog.getLog ().debug ("Enabling parent for dialog " + this.dialog.debugName);
					this.shell.setEnabled (true);
					if (this.dialog.focusBefore != null && !this.dialog.focusBefore.isDisposed () && this.dialog.focusBefore.getShell () == this.shell) {
						this.dialog.focusBefore.setFocus ();
						}
					}
				this.dialog.getLog ().debug ("Showed dialog " + this.dialog.debugName + " (" + this.dialog.describeOption (this.dialog.result) + ")");
				// Receives -1 unless close() stored another option.
				this.optionHandler.handleOption (this.dialog.result);
				} else {
				// the shell is not yet disposed, so try again later
				this.dialog.getLog ().warn ("Delaying close-handler " + this.dialog.debugName);
				// Polls every 50 ms until the shell reports that it is disposed.
				UiThread.timerExec (50, this);
				}
			}
		}
}
