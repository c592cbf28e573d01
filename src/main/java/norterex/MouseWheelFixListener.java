/*
 * Redirects Windows mouse wheel events so the control under the cursor scrolls, rather than the
 * control that received the event. install adds one display-wide filter unless the
 * win.mouseWheelHandling property turns it off; that property defaults to on only before Windows
 * 10. The constructor looks up message constants, SendMessage and the native handle field by
 * reflection from SWT's internal win32 classes. handleEvent uses them to send one line-scroll
 * message per unit of the wheel count. Targets are tried in order: the cursor control vertically,
 * then horizontally, then a listener stored as MouseWheel data, then the nearest ScrolledComposite
 * ancestor.
 */
package norterex;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MouseWheelFixListener implements Listener {

    private static final Logger2 LOG = LoggerFactory.getLogger("q.swt.win32.mouseWheel");

    /**
     * Message and scroll-code constants are read once from the OS class, so no win32 values are
     * hard-coded here.
     */
    private final int wmVScroll;
    private final int wmHScroll;
    private final int sbLineUp;
    private final int sbLineDown;

    /**
     * SendMessage takes handles whose width matches the platform; the constructor resolves it with
     * int or long parameters.
     */
    private final Method sendMessageMethod;

    private final Field controlHandleField;

    public static void install(@NotNull Display display) {

        if (display == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        if (!SystemProps.getBooleanProperty("win.mouseWheelHandling", !Platform2.isWindows10OrLater())) {
            return;
        }

        try {
            // A filter rather than a widget listener, so it sees each wheel event before the
            // receiving control handles it.
            display.addFilter(SWT.MouseWheel, new MouseWheelFixListener());
        }
        catch (ClassNotFoundException |
               NoSuchMethodException |
               IllegalAccessException |
               NoSuchFieldException e) {

            // If any reflective lookup fails, the filter is not added and SWT's own wheel handling
            // stays in effect.
            LOG.error("could not install listener", e);
        }
    }

    private MouseWheelFixListener()
            throws ClassNotFoundException,
                   IllegalAccessException,
                   NoSuchFieldException,
                   NoSuchMethodException {
        final Class<?> os = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.win32.OS");

        wmVScroll = os.getDeclaredField("WM_VSCROLL").getInt(null);
        wmHScroll = os.getDeclaredField("WM_HSCROLL").getInt(null);

        sbLineUp = os.getDeclaredField("SB_LINEUP").getInt(null);
        sbLineDown = os.getDeclaredField("SB_LINEDOWN").getInt(null);

        // Handle parameters are int on 32-bit and long otherwise; the same choice decides how
        // handleEvent reads the handle field.
        final Class<?> handleClass = Platform2.is32Bit() ? int.class : long.class;
        sendMessageMethod = os.getDeclaredMethod("SendMessage", handleClass, int.class, handleClass, handleClass);

        controlHandleField = Control.class.getDeclaredField("handle");
    }

    @Override
    public void handleEvent(Event event) {

        final Control mouseControl = event.display.getCursorControl();

        // When cursor control is null we want to fallback to SWT default handling.
        //
        // If the widget we want to scroll is the widget we get the event for, we just
        // scroll. If not, we must iterate through parents and find the first scrolled
        // widget and scroll it. That's what this filter is for.
        //
        if (event.widget == mouseControl || mouseControl == null) {
            return;
        }

        // From here the default handling is cancelled, even on the paths below that find nothing
        // to scroll, so such events are simply dropped.
        event.doit = false;

        Control scrolled;
        int     scrollMessage;

        // Vertical scrolling is preferred; horizontal is used only when the control has no usable
        // vertical bar.
        if (isScrollableInDirection(mouseControl, true)) {
            scrolled = mouseControl;
            scrollMessage = wmVScroll;
        }
        else if (isScrollableInDirection(mouseControl, false)) {
            scrolled = mouseControl;
            scrollMessage = wmHScroll;
        }
        else {
            // Look for a fallback listener stored as "MouseWheel" data in the parent chain
            final Listener listener = findMouseWheelListener(mouseControl);
            // A listener found as MouseWheel data on the control or any ancestor takes the whole
            // event, and no scroll message is sent.
            if (listener != null) {
                listener.handleEvent(event);
                return;
            }

            // scroll the next ScrollComposite in parent chain
            final ScrolledComposite scrolledComposite = findScrolledAncestor(mouseControl);
            if (scrolledComposite == null) {
                return;
            }
            else if (isScrollableInDirection(scrolledComposite, true)) {
                scrolled = scrolledComposite;
                scrollMessage = wmVScroll;
            }
            else if (isScrollableInDirection(scrolledComposite, false)) {
                scrolled = scrolledComposite;
                scrollMessage = wmHScroll;
            }
            else {
                return;
            }
        }

        // Example: count 3 sends SB_LINEUP three times, count -2 sends SB_LINEDOWN twice, and
        // count 0 sends nothing.
        int lines = event.count;
        int direction = sbLineUp;

        // Scroll line by line in the wheel's direction
        if (event.count < 0) {
            lines = -event.count;
            direction = sbLineDown;
        }

        try {
            // The handle field is read as long or int to match the SendMessage overload chosen in
            // the constructor.
            if (!Platform2.is32Bit()) {
                final long ctrHandle = controlHandleField.getLong(scrolled);
                for (int i = 0; i < lines; i++) {
                    sendMessageMethod.invoke(null, ctrHandle, scrollMessage, direction, 0);
                }
            }
            else {
                final int ctrHandle = controlHandleField.getInt(scrolled);
                for (int i = 0; i < lines; i++) {
                    sendMessageMethod.invoke(null, ctrHandle, scrollMessage, direction, 0);
                }
            }
        }
        catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
            LOG.error("could not invoke OS.SendMessage", e);
        }
    }

    /**
     * Requires all of these: the V_SCROLL or H_SCROLL style bit, a Scrollable control, and an
     * existing bar that is not empty.
     */
    private static boolean isScrollableInDirection(@NotNull Control ctrl, boolean vertical) {

        if (ctrl == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        final int requiredStyle = vertical ? SWT.V_SCROLL : SWT.H_SCROLL;

        // check if widget is scrollable in direction
        if ((ctrl.getStyle() & requiredStyle) == 0) {
            return false;
        }

        if (!(ctrl instanceof Scrollable)) {
            return false;
        }

        final Scrollable scrollable = (Scrollable) ctrl;
        final ScrollBar  scrollBar  = vertical ? scrollable.getVerticalBar() :
                                      scrollable.getHorizontalBar();

        if (scrollBar == null) {
            return false;
        }

        // A bar whose minimum, maximum and selection are all 0 is treated as having nothing to
        // scroll; any nonzero value among them counts as scrollable.
        final boolean scrollBarEmpty
                = scrollBar.getMinimum() == 0 && scrollBar.getMaximum() == 0
                  && scrollBar.getSelection() == 0;

        return !scrollBarEmpty;
    }

    @Nullable
    private static ScrolledComposite findScrolledAncestor(@NotNull Control ctrl) {

        if (ctrl == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        // Starts from the parent, so the control itself is never returned; recursion ends at a
        // control with no parent.
        final Composite parent = ctrl.getParent();
        if (parent == null) {
            return null;
        }

        if (parent instanceof ScrolledComposite) {
            return (ScrolledComposite) parent;
        }
        else {
            return findScrolledAncestor(parent);
        }
    }

    @Nullable
    private static Listener findMouseWheelListener(@NotNull Control ctrl) {

        if (ctrl == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        // Unlike findScrolledAncestor, this checks the control itself before its parents.
        final Object data = ctrl.getData("MouseWheel");
        if (data instanceof Listener) {
            return (Listener) data;
        }

        final Composite parent = ctrl.getParent();
        if (parent == null) {
            return null;
        }

        return findMouseWheelListener(parent);
    }
}
