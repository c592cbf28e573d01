/*
 * Tracks which registered control group last gained focus and turns that into selection calls on
 * SelectionTarget objects. register wraps the controls in a group entry, hooks focus events on
 * each control, and queues a deselect listener at the head of the list and a select listener at
 * its tail. setFocused runs all listeners in order when the current group changes. getFocusedId
 * reports the current group only while it is available.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps track of related components focus.
 */
public final class FocusTracker {
   
   private static final Logger2 log = LoggerFactory.getLogger("q.multicomponent.focus");
   private final List listeners = new ArrayList<>();
   /**
    * Checked on registration to avoid duplicate focus groups.
    */
   private final Set registeredGroups = new HashSet<>();
   private FocusGroupEntry focusedGroup;
   
   public void register(@NotNull SelectionTarget target, @NotNull String id, @NotNull Set controls,
      @NotNull Set extraControls) {
      FocusGroupEntry group = new FocusGroupEntry(id, controls, extraControls);
      Assertions.check(!registeredGroups.contains(group));
      hookFocusEvents(group, group.controls);
      hookFocusEvents(group, group.extraControls);
      // Only a group that already holds focus when registered, and only if none is current yet,
      // becomes current here; other groups wait for a focus event.
      if (focusedGroup == null && group.hasFocus()) focusedGroup = group;
      // Deselect listeners go to the front and select ones to the back, so on a change from group
      // a to group b, a's target is cleared before b's is set.
      listeners.add(0, (FocusedComponentListener)() -> {
         if (Objects.equals(getFocusedId(), id)) return;
         target.setSelected(false);
      });
      listeners.add((FocusedComponentListener)() -> {
         if (!Objects.equals(getFocusedId(), id)) return;
         target.setSelected(true);
      });
      target.setSelected(id.equals(getFocusedId()));
   }
   
   @Nullable
   public String getFocusedId() {
      if (focusedGroup == null) return null;
      if (!focusedGroup.isAvailable()) return null;
      return focusedGroup.id;
   }
   
   public void addFocusListener(@NotNull FocusedComponentListener listener) {
      listeners.add(listener);
   }
   
   private void hookFocusEvents(FocusGroupEntry group, Set controls) {
      Listener listener = e -> {
         if (e.type == SWT.FocusIn) {
            if (log.isDebugEnabled()) log.debug("Component " + group + " gained focus");
            setFocused(group);
         } else if (e.type == SWT.FocusOut) {
            if (log.isDebugEnabled()) log.debug("Component " + group + " lost focus");
            // Losing focus passes the same group, which setFocused ignores, so a group stays
            // current until another group gains focus.
            setFocused(group);
         }
      };
      for (Iterator i = controls.iterator(); i.hasNext();) {
         Control control = (Control) i.next();
         control.addListener(SWT.FocusIn, listener);
         control.addListener(SWT.FocusOut, listener);
      }
   }
   
   private void setFocused(FocusGroupEntry group) {
      if (focusedGroup == group) return;
      focusedGroup = group;
      for (Iterator i = listeners.iterator(); i.hasNext();) {
         FocusedComponentListener listener = (FocusedComponentListener) i.next();
         listener.focusedComponentChanged();
      }
   }
}
