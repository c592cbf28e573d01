/*
 * Supplies the Value column text for the properties table from each property's display value.
 * Integers appear locale-formatted, while booleans and strings appear as their value strings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ValueLabelProvider extends PropertyTableBase {

 final LowLevelPropertiesPage owner;

 ValueLabelProvider(LowLevelPropertiesPage aOwner, String aKey) {
  super(aKey);
  this.owner= aOwner;
 }

 public String getValueText(@NotNull Property p) {
  if (p == null) {
   throw new IllegalArgumentException(String.
		 format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		else {
			return p.getDisplayValue();
		}
	}

 @Override
 public String computeText(@NotNull Object obj) {
  if (obj == null) {
   throw new IllegalArgumentException(String.
		 format("Argument %s for @NotNull parameter must not be null", "0"));
  }
		else {
			// Non-Property items throw ClassCastException.
			return this.getValueText((Property)obj);
		}
	}
}
