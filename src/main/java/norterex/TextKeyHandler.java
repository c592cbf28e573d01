/*
 * Adds a completion popup to a Text, Combo or StyledText. Each bind call wraps the control in a
 * CompletionTarget and adds a key listener: the settings accelerator forces a refresh, and other
 * keys schedule one whose trigger comes from acceptsChar. refreshPopup calls the subclass's
 * processKey with a CompletionResultConsumer for this handler. updatePopup, also reachable through
 * access$000, creates the popup controller on first use, installs display filters that forward
 * events to it, and shows candidates. removeListeners takes the filters off and clears handler,
 * which is what isActive checks.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextKeyHandler {
    /**
     * Default accelerator, and also the initial value of settings.
     */
    public static final Accelerator DEFAULT_SETTINGS;
    /**
     * Shared by every handler. setSettings replaces it, and each bound control's key listener
     * checks it.
     */
    private static Accelerator settings;
    /**
     * One listener serves three display filters. It acts on the popup only while handler is
     * non-null, except that focus-out goes through the overridable dispatchEvent.
     */
    final Listener eventFilter;
    /**
     * Target from the most recent bind call, which refreshPopup, updatePopup and select work on.
     */
    CompletionTarget control;
    /**
     * Non-null while a popup exists. updatePopup creates it and removeListeners resets it to null.
     */
    CompletionPopup handler;
    @NotNull
    public static Accelerator getSettings() {
        Accelerator accelerator = settings;
        if (accelerator == null) {
            // settings starts as DEFAULT_SETTINGS and setSettings rejects null, so the class's own
            // setters never leave it null.
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return accelerator;
        }
    }

    public static void setSettings(@NotNull Accelerator settings) {
        if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            TextKeyHandler.settings = settings;
        }
    }

    /**
     * Subclass hook that computes completions for the caret state and hands them to the consumer.
     */
    protected abstract void processKey(@NotNull CaretState request, @NotNull Control control, @NotNull FlushingConsumer consumer);

    protected TextKeyHandler() {
        this.eventFilter = (event) -> {
            // Types 31, 1 and 16 are the traverse, key-down and focus-out filters that
            // removeListeners takes off again.
            if (event.type == 31) {
                if (this.handler != null) {
                    this.handler.onTraverse(event);
                }
            } else if (event.type == 1) {
                if (this.handler != null) {
                    this.handler.handleKey(event);
                }
            } else if (event.type == 16) {
                this.dispatchEvent(event);
            }

        };
    }

    public final void bindText(Text text) {
        this.attach(new TextInputTarget(this, text));
    }

    public final void bindCombo(Combo combo) {
        this.attach(new ComboInputTarget(this, combo));
    }

    public final void bindStyledText(StyledText text) {
        this.attach(new StyledTextInputTarget(this, text));
    }

    /**
     * Returns false by default, so typing a character only refreshes a popup that is already open.
     */
    protected boolean acceptsChar(char ch) {
        return false;
    }

    /**
     * Returns false by default, so after a selection the popup closes instead of refreshing.
     */
    protected boolean acceptsText(@NotNull String text) {
        if (text == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return false;
        }
    }

    public boolean isActive() {
        return this.handler != null;
    }

    /**
     * Returning true tells select that the subclass applied the item itself, which skips the
     * default text replacement.
     */
    protected boolean handleEdit(@NotNull CompletionItem item, @NotNull CompletionSnapshot snapshot, @NotNull PopupSupport popup) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (snapshot == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (popup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            return false;
        }
    }

    /**
     * By default a focus-out is forwarded to an open popup, and it is ignored when none is open.
     */
    protected void dispatchEvent(Event event) {
        if (this.handler != null) {
            this.handler.onFocusOut(event);
        }

    }

    /**
     * Installs one completion column with index 0 and false for engageOnDocumentStart.
     */
    protected void install(AcceleratorTable bindings) {
        this.installAction(0, false, bindings);
    }

    protected final void installAction(int actionIndex, boolean engageOnDocumentStart, AcceleratorTable bindings) {
        // The column id is "c" plus the index, so index 2 gives c2.
        bindings.addColumn(new CompletionItemColumn(this, "c" + actionIndex, engageOnDocumentStart, actionIndex));
    }

    private void attach(CompletionTarget control) {
        this.control = control;
        control.getControl().addListener(1, (event) -> {
            // A match consumes the key and refreshes at once with isAutoTrigger true, which opens
            // a popup even when none is shown.
            if (getSettings().matches(event)) {
                event.doit = false;
                event.type = 0;
                this.refreshPopup(true);
            } else {
                // acceptsChar is evaluated now, but the refresh runs later on the UI thread,
                // outside this key event, and is dropped if the control was disposed meanwhile.
                boolean acceptsChar = this.acceptsChar(event.character);
                UiThread.asyncExecUnlessDisposed(() -> {
                    this.refreshPopup(acceptsChar);
                }, control.getControl());
            }

        });
    }

    void refreshPopup(boolean isAutoTrigger) {
        // An open popup is always refreshed, while with none open processKey runs only if
        // isAutoTrigger is true.
        if (this.handler != null || isAutoTrigger) {
            this.processKey(this.control.getCaretState(), this.control.getControl(), new CompletionResultConsumer(this));
        }
    }

    void updatePopup(@Nullable CompletionSnapshot snapshot) {
        // A null snapshot means there are no completions, so an open popup is hidden and no popup
        // is created.
        if (snapshot == null) {
            if (this.handler != null) {
                this.handler.hide();
            }

        } else {
            // The filters are added only when a popup is created, so each popup lifetime adds them
            // once, and removeListeners removes them.
            if (this.handler == null) {
                Control control = this.control.getControl();
                Display display = control.getDisplay();
                this.handler = new CompletionPopupController(this, control, display, control);
                display.addFilter(16, this.eventFilter);
                display.addFilter(1, this.eventFilter);
                display.addFilter(31, this.eventFilter);
            }

            // Redraw is suspended while the point is computed and restored in finally, even if
            // getCaretPoint throws.
            this.control.getControl().setRedraw(false);

            Point pos;
            try {
                pos = this.control.getCaretPoint(snapshot.start);
            } finally {
                this.control.getControl().setRedraw(true);
            }

            // The popup is placed at the point for snapshot.start, the start of the range being
            // completed.
            this.handler.show(snapshot, snapshot.candidates, snapshot.selected, pos);
        }

    }

    /**
     * Static bridge to updatePopup for callers outside this class.
     */
    static void access$000(TextKeyHandler keyHandler, CompletionSnapshot snapshot) {
        keyHandler.updatePopup(snapshot);
    }

    /**
     * Static bridge to refreshPopup for callers outside this class.
     */
    static void access$500(TextKeyHandler keyHandler, boolean isAutoTrigger) {
        keyHandler.refreshPopup(isAutoTrigger);
    }

    static {
        DEFAULT_SETTINGS = Accelerator.of(262144, 32);
        settings = DEFAULT_SETTINGS;
    }

    /**
     * Popup bound to the handler's control. It forwards installation to the enclosing handler and
     * undoes the display filters on removal.
     */
    class CompletionPopupController extends CompletionPopup {
        final Display display;
        final Control targetControl;
        final TextKeyHandler keyHandler;

        CompletionPopupController(TextKeyHandler keyHandler, Control shell, Display display, Control targetControl) {
            super(shell);

            this.keyHandler = keyHandler;
            this.display = display;
            this.targetControl = targetControl;
        }

        @Override
        protected void install(AcceleratorTable table) {
            // Runs from the parent constructor, before keyHandler is assigned; the enclosing handler
            // is already set there.
            TextKeyHandler.this.install(table);
        }

        @Override
        protected void removeListeners() {
            // Removes the filters added in updatePopup and clears handler, so the next non-null
            // snapshot creates a fresh popup.
            display.removeFilter(SWT.FocusOut, keyHandler.eventFilter);
            display.removeFilter(SWT.KeyDown, keyHandler.eventFilter);
            display.removeFilter(SWT.Traverse, keyHandler.eventFilter);

            keyHandler.handler = null;
        }

        @Override
        protected void select(@NotNull CompletionItem selection, @NotNull CompletionSnapshot source) {
            // handleEdit may take over the selection, and only when it returns false is the range
            // replaced.
            if (keyHandler.handleEdit(selection, source, this)) {
                return;
            }

            String text = selection.getText();
            int prefixLength = selection.getLength();
            int start = source.start;
            int end = source.end;

            targetControl.setRedraw(false);

            try {
                // Replaces source.start to source.end with the item's text and length, with redraw
                // off during the edit.
                keyHandler.control.replaceRange(text, prefixLength, start, end);
            } finally {
                targetControl.setRedraw(true);
            }

            // If acceptsText approves the inserted text, the refresh is deferred and the runnable
            // quits when the popup has closed meanwhile. Otherwise the popup closes now.
            if (keyHandler.acceptsText(text)) {
                UiThread.asyncExecUnlessDisposed(() -> {
                    if (keyHandler.handler == null) {
                        return;
                    }

                    if ((Platform2.isLinux()) && (keyHandler.handler != null)) {
                        // on Linux the popup is closed and a new one is opened
                        keyHandler.handler.close();
                        keyHandler.refreshPopup(true);
                    } else {
                        // Elsewhere the open popup is refreshed in place, and false is enough
                        // because handler is still non-null.
                        keyHandler.refreshPopup(false);
                    }
                }, targetControl);
            } else {
                keyHandler.handler.close();
            }
        }

    }
}
