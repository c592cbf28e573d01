/*
 * A search history that also keeps named boolean states and a set of keys marked visible. putState
 * sets values with a rule that protects existing visible entries, while setState and
 * FilterToggleAction overwrite them. writeTo stores the keys in sorted order and drops keys never
 * marked visible when the writer is restricted. readFrom clears all states and rebuilds them from
 * the stored key list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FilterState extends SearchHistory {
   /**
    * Registers the type under the name FilterState with a no-argument factory.
    */
   public static void register2(DefaultRegistry registry) {
      registry.register("FilterState", FilterState.class, FilterState::new);
   }

   /**
    * Key to Boolean; isStateEnabled reads absent keys as false.
    */
   private final Map states = new HashMap();
   /**
    * Keys passed to putState with visible true; nothing here removes them.
    */
   private final Set visibleKeys = new HashSet();

   public FilterState() {
   }

   /**
    * Hidden entries always overwrite, but a visible entry only sets a key that has no value yet.
    * Example: after readFrom stores x=true, putState(x, false, true) keeps true, while putState(x,
    * false, false) writes false.
    */
   public void putState(String key, boolean value, boolean visible) {
      if (this.states.get(key) == null || !visible) {
         this.states.put(key, value);
      }

      if (visible) {
         this.visibleKeys.add(key);
      }

   }

   public boolean isStateEnabled(String key) {
       // A missing key reads as false.
       return Boolean.TRUE.equals(this.states.get(key));
   }

   public void setState(String key, boolean value) {
      this.states.put(key, value);
   }

   /**
    * Joins key=value pairs with no separator, e.g. a=trueb=false, in the key set's iteration
    * order.
    */
   public String describe() {
      StringBuilder builder = new StringBuilder();

      String key;
      for(Iterator iterator = CollectionUtils.toList(this.states.keySet()).iterator(); iterator.hasNext(); builder.append(this.states.get(key))) {
         key = (String)iterator.next();
         builder.append(key);
         builder.append("=");
      }

      return builder.toString();
   }

   @Override
   public void writeTo(@NotNull ValueWriter writer) throws DataException {
      if (writer == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // The base class writes the history fields first; readFrom reads them in the same order.
         super.writeTo(writer);
         List keys = new ArrayList(this.states.keySet());
         Collections.sort(keys);
         // With a restricted writer the key list is filtered before it is stored, so the stored
         // list and the per-key entries stay consistent.
         if (writer instanceof RestrictedValueWriter) {
            Iterator iterator = keys.iterator();

            while(iterator.hasNext()) {
               String key = (String)iterator.next();
               if (!this.visibleKeys.contains(key)) {
                  iterator.remove();
               }
            }
         }

         writer.putCollection("keys", keys);
         Iterator keyIterator = keys.iterator();

         while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            // Each value is stored under key- plus the key, so key case becomes key-case.
            writer.putBoolean("key-" + key, (Boolean)this.states.get(key));
         }

      }
   }

   @Override
   public void readFrom(@NotNull ValueReader reader) throws DataException {
      if (reader == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         super.readFrom(reader);
         // Old states are dropped first, so keys absent from the stored list end up unset and read
         // as false.
         this.states.clear();
         List keys = new ArrayList();
         reader.getCollection("keys", keys);
         Iterator iterator = keys.iterator();

         while(iterator.hasNext()) {
            String key = (String)iterator.next();
            // A stored key without its value entry defaults to false.
            boolean value = reader.getBoolean("key-" + key, false);
            this.states.put(key, value);
         }

      }
   }
}
