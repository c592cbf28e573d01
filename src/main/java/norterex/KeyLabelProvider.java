/*
 * Supplies the Key column text for the properties table: the property key, with a trailing * when
 * the property carries the override flag. This matches the page's note that starred properties
 * need a restart.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class KeyLabelProvider extends PropertyTableBase {

 final LowLevelPropertiesPage owner;

 KeyLabelProvider(LowLevelPropertiesPage owner, String label) {
  super(label);
  this.owner= owner;
 }

 @Nullable
 public String getKeyLabel(@NotNull Property p) {
  if (p == null) {
   throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
  }
  else {
   String l= p.getKey();
   if (p.isVmOverride()) {
    l= l + "*";
   }

   return l;
  }
 }

 @Override
 @Nullable
 public String computeText(@NotNull Object item) {
  if (item == null) {
   throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
  }
		else {
			// Items are cast to Property, so any other item type throws ClassCastException.
			return this.getKeyLabel((Property)item);
		}
	}
}
