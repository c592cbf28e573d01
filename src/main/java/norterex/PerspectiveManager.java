package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Serves as a layout switching manager.
 * From the outside defines perspective names and methods of switching them.
 *
 */
public abstract class PerspectiveManager {
   
   private static final Logger2 log = LoggerFactory.getLogger("q.dock.perspectives");
   
   /** Registered perspective layouts by id */
   private final Map perspectives;
   
   /**
    * Perspective menu items, refreshed using {@link PerspectiveItem#refresh()}
    * when the perspective changes.
    */
   private final List items;
   
   private final DockManager layout;

   /**
    * Loads a stored layout; null input, parse failures and layouts that do not match the
    * registered controls are ignored, leaving any earlier entry for the id as it was.
    */
   protected final void loadPerspective(String id, String serializedPerspective) {
      if (serializedPerspective == null) return;

      final DockLayout perspective;
      try {
         perspective = LayoutParser.parseLayout(serializedPerspective);
         perspective.validate();
      } catch (IOException e) {
         log.error("Could not parse layout '" + serializedPerspective + "'", e);
         return;
      }
      if (!layout.layoutMatchesControls(perspective)) {
         log.warn("Ignoring invalid layout '" + serializedPerspective + "'");
         return;
      }
      perspectives.put(id, perspective);
   }

   protected final String serializePerspective(@NotNull String perspectiveId) {
      return LayoutParser.toText(getPerspective(perspectiveId));
   }

   ///
   /// Implementors declare supported perspectives
   ///

   /**
    * Called before perspective is switched.
    */
   protected abstract void beforeSwitch();

   /**
    * Called after {@link #beforeSwitch()}, before the perspective is activated.
    */
   protected abstract void afterSwitch();

	/**
	 * Called on layout changes for the current perspective and on {@link #reload()} for every registered one.
	 *
	 * @param perspectiveId id of perspective
	 */
	protected abstract void applyPerspective(@NotNull String perspectiveId);

   protected abstract void savePerspective(@NotNull String perspectiveId);

   ///
   /// Perspective manager interface
   ///
   
   public final Control getControl() {
      return layout.getComposite();
   }

	public final void bindDockable(@NotNull SuppressionStore suppressionStore, @NotNull DialogParent dialogParent) {
		layout.setLayoutListener(new ViewClosedNotifier(suppressionStore, dialogParent));
	}

   String currentId;
	
	protected PerspectiveManager(@NotNull Composite area) {
      perspectives = new HashMap();
      items = new ArrayList();
      layout = new DockManager(area);
      layout.addListener(() -> {
         // Layout changes are not applied while an active key is held.
         if (layout.hasActiveKey()) return;
         applyPerspective(currentId);
      });
   }

	/**
	 * Activates specified perspective.
	 * All perspectives are listed as menu items by {@link #perspectiveItem(String)}.
	 *
	 * @param perspectiveId registered id of perspective
	 */
   public final void switchPerspective(@NotNull String perspectiveId) {
      // Both hooks always run, even when the id is already current and activation does nothing.
      beforeSwitch();
      afterSwitch();
      activatePerspective(perspectiveId);
   }
   
   public void addComponent(@NotNull FocusGroupPanel widget) {
      layout.registerControl(widget);
   }
   
   public final void activatePerspective(@NotNull String perspectiveId) {
      // Switching to the current perspective is a no-op, including item refresh.
      if (Objects.equals(perspectiveId, currentId)) return;

      boolean alreadyInitialized = (currentId != null);
      Composite parent = layout.getComposite();
      // Focus is saved only after the first activation; the very first one never moves focus.
      Control focusControl = alreadyInitialized ? DpiUtil.focusedControlIn(parent.getShell()) : null;

      currentId = perspectiveId;

      // The active dockable is detached before the new layout is applied.
      layout.detachActive();
      applyLayout(getPerspective(currentId));

      if (alreadyInitialized) {
         // The old focus owner may be hidden by the new layout, so the first control in the area
         // gets focus instead.
         if (focusControl != null && focusControl.isVisible()) {
            focusControl.setFocus();
         } else {
            DpiUtil.focusControl(parent);
         }
      }
      for (Iterator i = items.iterator(); i.hasNext();) {
         PerspectiveItem item = (PerspectiveItem) i.next();
         item.refresh();
      }
   }
   
   protected void applyLayout(DockLayout layout) {
      this.layout.setLayout(layout);
   }
   
   /**
    * @param perspectiveId the perspective that the menu item represents.
    * @return new item
    */
   public final UiAction perspectiveItem(@NotNull String perspectiveId) {
      PerspectiveItem item = new PerspectiveItem(this, perspectiveId);
      items.add(item);
      return item;
   }
   
   public final UiAction namedAction(@NotNull String actionId) {
      return new NamedActionRunner(actionId, layout);
   }
   
   public final UiAction saveAction() {
      return new RegisterShortcutAction(layout);
   }
   
   public final UiAction restoreAction() {
      return new ToggleShortcutAction(layout);
   }
   
   public final void reload() {
      layout.detachActive();
      // Saves the current perspective first, then reapplies every registered perspective.
      savePerspective(currentId);
      for (Iterator i = perspectives.keySet().iterator(); i.hasNext();) {
         String id = (String) i.next();
         applyPerspective(id);
      }
   }
   
   public final void addLayoutListener(@NotNull LayoutListener listener) {
      layout.addListener(listener);
   }

	protected final void registerPerspective(@NotNull String perspectiveId, @NotNull DockLayout dockLayout) {
		Assertions.check(layout.layoutMatchesControls(dockLayout));
		perspectives.put(perspectiveId, dockLayout);
	}

   ///
   /// Private
   ///

	/**
	 * Throws an error on missing perspective
	 *
	 * @return previously installed perspective
	 */
	@NotNull
	private DockLayout getPerspective(String perspectiveId) {
		DockLayout layout = (DockLayout)perspectives.get(perspectiveId);
		if (layout == null) {
			// Unknown ids are an error rather than an empty layout.
			throw new RegistrationException("no perspective with id '" + perspectiveId + "' registered");
		}
		return layout;
	}

}
