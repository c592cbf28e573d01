/*
 * Fills an SWT ToolBar through the ToolbarContainer callbacks and keeps stretchable separators
 * sized to the tool bar's width. build() disposes old items, hands itself to a
 * ToolbarContentBuilder, lays out the parent and calls stretchItems. Outside Mac, with
 * autoStretch, the first factory on a tool bar hooks resize, dispose and display settings events
 * to restretch, and stores itself under "factory" for setItemText.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolBarFactory extends ToolbarContainer

{
    /**
     * Read once from SystemProps, default true; when false, ToolbarContainer is told items are not
     * hidable whatever the constructor argument.
     */
    private final static boolean textBelowIcon = SystemProps.getBooleanProperty("toolbar.textBelowIcon", true);


//--------------------------------------------------------------------------------------------------------------------
// Static Functions
//--------------------------------------------------------------------------------------------------------------------

    public static void setItemText(final ToolItem item, final @NotNull UiAction action) {
        final ToolBar     toolBar = item.getParent();
        // A factory is found only when its constructor registered the stretch listeners; otherwise
        // the text is simply set.
        final Object      data    = toolBar.getData("factory");
        ToolBarFactory    factory = null;

        if (data instanceof ToolBarFactory)
            factory = (ToolBarFactory) data;

        if (factory == null) {
            item.setText(action.getIconText());
        }
        else {
            // With a registered factory whose hidable flag is false, the item text is left
            // unchanged.
            if (!factory.hidable)
                return;

            // Redraw stays off while the text changes and items are restretched; the finally block
            // turns it back on even if either throws.
            toolBar.setRedraw(false);

            try {
                item.setText(action.getIconText());
                factory.stretchItems();
            }
            finally {
                toolBar.setRedraw(true);
            }
        }
    }


//--------------------------------------------------------------------------------------------------------------------
// Fields
//--------------------------------------------------------------------------------------------------------------------

    final ToolBar toolBar;


//--------------------------------------------------------------------------------------------------------------------
// Constructors
//--------------------------------------------------------------------------------------------------------------------

    public ToolBarFactory(final @NotNull ToolBar toolBar, boolean hidable, boolean autoStretch) {
        super(hidable && textBelowIcon, autoStretch);

        this.toolBar = toolBar;

        flushPending();

        if (Platform2.isMac())
            return;

        // The tool bar flag keeps a second factory on the same tool bar from adding another set of
        // listeners.
        if (autoStretch && toolBar.getData("toolbar.stretching") == null) {
            toolBar.setData("toolbar.stretching", Boolean.TRUE);

            final Listener layoutListener = event -> {
                flushPending();
                stretchItems();
            };

            final Display display = toolBar.getDisplay();
            // This Display-wide listener reapplies the Windows font and restretches when system
            // settings change.
            display.addListener(SWT.Settings, layoutListener);

            // Removing the Settings listener on dispose stops the Display from calling into a
            // disposed tool bar.
            final Listener lifecycleListener = event -> {
                if (event.type == SWT.Resize)
                    stretchItems();
                else if (event.type == SWT.Dispose)
                    display.removeListener(SWT.Settings, layoutListener);
            };

            toolBar.addListener(SWT.Resize, lifecycleListener);
            toolBar.addListener(SWT.Dispose, lifecycleListener);

            toolBar.setData("factory", this);
        }
    }


//--------------------------------------------------------------------------------------------------------------------
// ToolbarContainer Implementation
//--------------------------------------------------------------------------------------------------------------------

    @Override
    protected void addItem(@NotNull UiAction action) {
        ActionWidgets.addToToolBar(action, hidable, toolBar);
    }

    @Override
    protected void setExpanded(boolean separator) {
        final ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);

        // Only a true argument makes a stretchable gap: on Mac a fill-width separator, elsewhere a
        // separator marked for stretchItems holding a disabled empty Label; false leaves a plain
        // separator.
        if (separator) {
            if (Platform2.isMac()) {
                item.setWidth(SWT.SEPARATOR_FILL);
            }
            else {
                item.setData("toolbar.stretching", Boolean.TRUE);

                final Label label = new Label(toolBar, SWT.NONE);
                label.setEnabled(false);

                item.setControl(label);
            }
        }
    }

    @Override
    protected void addButton(@NotNull Image image, @NotNull String tip, @Nullable MenuFiller filler) {
        // Without a filler there is no menu to show, so no item is created.
        if (filler == null)
            return;

        final ToolItem item = new ToolItem(toolBar, SWT.PUSH);

        item.setImage(image);
        item.setDisabledImage(Platform2.isWindows() ? UiThread.getEventQueue().getDisabledImage(image) : null);
        item.setToolTipText(tip);

        item.addListener(SWT.Selection, event -> PopupMenus.showPopupForItem(item, filler, toolBar.getShell()));
    }


//--------------------------------------------------------------------------------------------------------------------
// ToolbarContainer Implementation
//--------------------------------------------------------------------------------------------------------------------

    @Override
    public void build(@NotNull ToolbarContentBuilder builder) {
        // Layouts.setPreferredSize is given null before rebuilding; stretchItems stores a new size
        // when Layouts.getCachedSize returns null.
        Layouts.setPreferredSize(toolBar, null);

        Shell shell = toolBar.getShell();

        // Redraw is suspended only for a visible shell, and on Mac only when the tool bar sits
        // directly in it.
        if (shell.isVisible() && (!Platform2.isMac() || toolBar.getParent() instanceof Shell)) {
            // Avoid flickering
            shell.setRedraw(false);
        } else {
            shell = null; // Avoid re-enabling redraw in 'finally' block below
        }

        try {
            boolean    reuseFirstItem;
            boolean    changed   = false;
            ToolItem[] oldItems  = toolBar.getItems();
            ToolItem   firstItem = null;

            for (ToolItem item : oldItems) {
                // On Mac before 10.14, with the tool bar directly in a visible shell, the first
                // old item survives the rebuild; every other old item is disposed.
                reuseFirstItem = firstItem == null && Platform2.isMac() && !Platform2.isMac10_14OrLater() && toolBar.getParent() instanceof Shell && toolBar.isVisible();

                if (reuseFirstItem)
                    firstItem = item;
                else {
                    disposeItem(item);

                    changed = true;
                }
            }

            builder.build(this);

            if (firstItem != null) {
                // The kept first item is disposed on the next paint
                toolBar.addListener(SWT.Paint, new ItemDisposeListener(this, firstItem));
            }

            // A layout is needed when items were disposed or any now exist, the kept first item
            // included.
            changed |= toolBar.getItemCount() > 0;

            if (changed) {
                Composite parent = toolBar.getParent();

                // A tool bar not placed directly in a shell is laid out from its grandparent.
                if (!(parent instanceof Shell))
                    parent = parent.getParent();

                parent.layout(true, true);
            }

            stretchItems();
        }
        finally {
            // Restore current state
            if (shell != null) {
                shell.setRedraw(true);
            }
        }
    }

    private void flushPending() {
        if (Platform2.isWindows() && hidable) {
            toolBar.setFont(UiThread.getEventQueue().getSystemFont());
        }
    }

    void disposeItem(final ToolItem item) {
        if (item.isDisposed())
            return;

        final Control control = item.getControl();

        // The control set by setExpanded was created with the tool bar as parent, so it is
        // disposed here along with the item.
        if (control != null)
            control.dispose();

        item.dispose();
    }

    /**
     * Resize ITEMS to fill the entire TB width.
     */
    @SuppressWarnings("unchecked")
    final void stretchItems() {

        final List stretchable = new ArrayList();
        int filler = 0;

        for (ToolItem item : toolBar.getItems()) {
            // Identity with Boolean.TRUE works because setExpanded stores that constant; filler
            // sums the current widths of the marked items.
            if (item.getData("toolbar.stretching") == Boolean.TRUE) {
                stretchable.add(item);
                filler += item.getWidth();
            }
        }
        if (stretchable.isEmpty())
            return;

        if (Platform2.isLinux()) {
            final String   showing = "shell-showing";
            final Shell    shell   = toolBar.getShell();
            // The shell flag has three states: null means not yet seen, so a Show listener is
            // added; FALSE means still waiting; only TRUE lets stretching go on.
            final Boolean  shown   = (Boolean) shell.getData(showing);

            if (shown == null) {
                // The Shell has not been be made visible yet, so stretch only after Show event
                shell.setData(showing, Boolean.FALSE);
                shell.addListener(SWT.Show, new ShellShowListener(this, shell));

                return;
            }
            else if (shown != Boolean.TRUE)
                return;
        }

        final Point size = Layouts.computeSizeDefault(toolBar);
        // Only when no size is cached, Layouts.storePreferredSize receives a width of 64 and the
        // computed height.
        if (Layouts.getCachedSize(toolBar) == null)
            Layouts.storePreferredSize(toolBar, new Point(64, size.y));

        int width = size.x;
        int delta = toolBar.getSize().x - width;

        if (delta == 0)
            return;

        // The marked items' old widths plus the spare width are split evenly, and the remainder of
        // delta goes out one pixel at a time. With widths 20 and 30 and delta 55, each gets 105 /
        // 2 = 52, and delta % 2 = 1 makes the first 53.
        width = (filler + delta) / stretchable.size();
        delta = delta % stretchable.size();

        for (ToolItem item : (List<ToolItem>) stretchable) {
            int itemWidth = width;

            // A negative delta gives a negative Java remainder, which takes one pixel from each
            // leading item instead.
            if (delta > 0) {
                delta--;
                itemWidth++;
            } else if (delta < 0) {
                delta++;
                itemWidth--;
            }

            // No item is made narrower than 10 pixels.
            item.setWidth(Math.max(10, itemWidth));
        }
    }


}
