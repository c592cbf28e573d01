package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A SelectionGroup is used to control multiple buttons of
 * type RADIO. Once a button is selected, all
 * other buttons of this group get unselected.
 * @see SWT#RADIO
 * @see org.eclipse.swt.widgets.Button
 */
public final class SelectionGroup {
    /**
     * Registered radio buttons in registration order; the first one registered starts out
     * selected.
     */
    private final List buttons = new ArrayList();
    private final List listeners = new ArrayList();
    /**
     * One shared listener for all buttons. It handles selection events, and focus events on the
     * Mac.
     */
    private final Listener listener = new Listener() {
        public void handleEvent(Event event) {
            if (event.type == SWT.Selection) {
                onSelectionEvent(event);
            } else if (event.type == SWT.FocusIn) {
                onFocusEvent(event);
            }
        }
    };

    /**
     * Sets which button within this group should be
     * selected.
     * @param button control - not null
     */
    public void select(@NotNull Button button) {
        // Only a registered button may be selected through the group.
        Assertions.check(buttons.contains(button));
        boolean changed = false;

        for (Iterator iterator = buttons.iterator(); iterator.hasNext();) {
            Button current = (Button) iterator.next();
            // Every button is updated, not only the target, so the rest get unselected. Use |= so
            // one change anywhere counts.
            changed |= updateSelection(current, current == button);
        }

        // Listeners hear only about real changes, so selecting the current button again stays
        // silent.
        if (!changed) {
            return;
        }

        notifyListeners();
    }

    /**
     * Registers a new button to this group. It is ensured
     * that no more than one radio button from a group
     * is selected during the user interaction process.
     * The first registered button gets selected, later ones
     * get unselected.
     * @param button control - not null
     */
    public void register(@NotNull Button button) {
        // Only SWT.RADIO buttons may be registered.
        Assertions.check((button.getStyle() & SWT.RADIO) != 0);

        // The parent must not apply SWT's own radio grouping.
        Assertions.check((button.getParent().getStyle() & SWT.NO_RADIO_GROUP) != 0);

        // With tab-group checking on, one composite may belong to only one group. The group marks
        // itself on the parent composite.
        if (Debug.checkTabGroups) {
            Composite composite = button.getParent();
            Object data = composite.getData(TAB_GROUPS_KEY);
            if (data != null && data != this) {
                throw new RegistrationException("Multiple tab groups per composite are not supported by SWT");
            }
            composite.setData(TAB_GROUPS_KEY, this);
        }

        // Only the first registered button is selected; every later one is explicitly unselected.
        boolean preserve = buttons.isEmpty();
        updateSelection(button, preserve);

        buttons.add(button);

        button.addListener(SWT.Selection, listener);

        if (Platform2.isMac()) {
            // On the Mac a button also gets selected when it gains the focus.
            button.addListener(SWT.FocusIn, listener);
        }
    }

    /**
     * Adds a SelectionListener2 to this group. It
     * is notified whenever the selection changes.
     * @see SelectionGroup#select(org.eclipse.swt.widgets.Button)
     * @param listener listener - not null
     */
    public void addSelectionListener(@NotNull SelectionListener2 listener) {
        // Adding the same listener twice fails the assertion rather than notifying it twice.
        Assertions.check(!listeners.contains(listener));

        listeners.add(listener);
    }

    private void onSelectionEvent(@NotNull Event event) {
        if (!(event.widget instanceof Button)) {
            return;
        }

        Button button = (Button) event.widget;
        select(button);

        // On the Mac, focus follows a click-selection. The focus event it fires then selects the
        // same button again, which changes nothing.
        if (Platform2.isMac() && !button.isFocusControl()) {
            button.setFocus();
        }
    }

    private void onFocusEvent(@NotNull Event event) {
        if (!(event.widget instanceof Button)) {
            return;
        }

        Button button = (Button) event.widget;
        select(button);
    }

    private void notifyListeners() {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            SelectionListener2 listener = (SelectionListener2) iterator.next();
            listener.selectionChanged();
        }
    }

    /**
     * Returns true only if the stored marker or the widget state had to change. The marker under
     * SELECTION_KEY also forces an update when it is missing or stale.
     */
    private boolean updateSelection(Button current, boolean buttonSelected) {
        Object data = current.getData(SELECTION_KEY);
        boolean selected = current.getSelection();

        if (selected == buttonSelected && Boolean.valueOf(buttonSelected).equals(data)) {
            return false;
        }

        current.setData(SELECTION_KEY, buttonSelected);
        current.setSelection(buttonSelected);
        return true;
    }

    private static final String TAB_GROUPS_KEY = "miratra.hasTabGroup";
    private static final String SELECTION_KEY = "miratra.selection";
}
