/*
 * Keeps one context's actions in an ActionMap and keeps their keystrokes in step through a
 * synchronizer built from the mapping and the registry. Every action added is registered together
 * with the registry, which serves as the context decorator. attach and detach add this object to
 * and remove it from the refresh registry, and updateAll walks the map and syncs each action.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class ActionContext4 {
   private final ActionMap actions;
   private final KeyStrokeSynchronizer updater;
   private final RefreshRegistry manager;
   protected final ActionDecorator context;

   /**
    * The registry is used twice: as the decorator handed to every registration and as the source
    * for the keystroke synchronizer.
    */
   public ActionContext4(@NotNull ActionRegistry2 registry, @NotNull RefreshRegistry manager, @NotNull KeyStrokeMapping mapping) {
      if (registry == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (manager == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (mapping == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.actions = new ActionMap();
         this.context = registry;
         this.manager = manager;
         this.updater = new KeyStrokeSynchronizer(mapping, registry);
      }
   }

   /**
    * Returns the same map as getActions, seen through the ActionLookup type.
    */
   @NotNull
   public final ActionLookup requireActions() {
      ActionMap actions = this.actions;
      if (actions == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return actions;
      }
   }

   public ActionMap getActions() {
      return this.actions;
   }

   public ActionDecorator getContext() {
      return this.context;
   }

   protected final KeyStrokeSynchronizer getUpdater() {
      return this.updater;
   }

   /**
    * Pairs with detach, which removes this same object from the refresh registry.
    */
   public final void attach() {
      this.manager.register(this);
   }

   /**
    * Unregisters from the refresh registry.
    */
   public final void detach() {
      this.manager.unregister(this);
   }

   /**
    * The decorator from construction goes along with each registration, so every action added here
    * is tied to the registry given at construction.
    */
   public void addItemAction(@NotNull ActionId actionId, @NotNull UiAction action) {
      if (actionId == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (action == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         this.actions.register(actionId, action, this.context);
      }
   }

   /**
    * Syncs only the actions in the map at call time; actions added later need another call.
    */
   public void updateAll() {
      Iterator iterator = this.actions.values().iterator();

      while(iterator.hasNext()) {
         UiAction action = (UiAction)iterator.next();
         this.updater.sync(action);
      }

   }
}
