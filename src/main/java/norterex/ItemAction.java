/*
 * Contract for targets driven by an enablement rule: apply sets enablement along with the item
 * list, and getValue runs the target and reports whether it acted.
 */
package norterex;

import java.util.List;

public interface ItemAction {
   void apply(boolean enabled, List items);

   boolean getValue();
}
