/*
 * Labels entries of a HostingProviderPanel's provider list. Provider operations show their label,
 * and any other item (the panel's optional initial name string) shows that name, or an empty
 * string when it is null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class ConfigurationLabelProvider extends ObjectListField {
   final HostingProviderPanel owner;

   ConfigurationLabelProvider(HostingProviderPanel panel, String name, Composite composite) {
      super(name, composite);
      owner = panel;
   }

   @Override
   @NotNull
   protected String toLabel(@NotNull Object item) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         String result;
         if (item instanceof RevisionOperations) {
            // Passes false to getLabel for the list entry, while the dialogs use getLabel(true)
            // for titles and messages.
            result = ((RevisionOperations)item).getLabel(false);
            if (result == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return result;
            }
         } else {
            result = TextUtils.nullToEmpty(owner.initialName);
            if (result == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return result;
            }
         }
      }
   }
}
