/*
 * Lets the user pick a hosting provider and set up a new account in a dialog whose body is a
 * HostingProviderPanel. Pressing the affirmative button only asks the panel to save the selected
 * provider. The dialog does not close at that point. It closes later, when the panel's save
 * callback fires with a configuration that no other stored configuration duplicates. That callback
 * stores the configuration in result, which getResult returns, and then runs the inherited
 * affirmation step.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddHostingProviderDialog extends OptionDialog {
   private final HostingProviderPanel editor;
   /**
    * Stays null until a configuration passes the uniqueness check in the save callback, so a null
    * result means no account was added.
    */
   Configuration result;

   public AddHostingProviderDialog(@NotNull ConfigurationSource configurationSource, @NotNull EncryptedDictionary hostingSettings, @NotNull TaskContext accountStore, @NotNull DialogParent context) {
      super(268437600, "Configure a new hosting provider account", "Select for which hosting provider you want to configure a new account.", context);
      if (configurationSource == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (hostingSettings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (accountStore == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else {
         // The panel gets a ProviderTaskRunner bound to this dialog, so its tasks show progress
         // with the account store and context given here. The null initial name means the provider
         // list has no extra leading entry.
         this.editor = new HostingProviderPanel(false, (String)null, configurationSource, hostingSettings, new ProviderTaskRunner(this, accountStore, context), new ConfigurationListener() {
            @Override
            public void onConfigurationSaved(Configuration configuration, RevisionOperations operations) {
               // A duplicate reports an error through context and returns without setting result,
               // which keeps the dialog open.
               if (!HostingProviderPanel.isUnique(configurationSource.getConfigurations(), operations, configuration, context)) {
                  return;
               }

               result = configuration;
               superOnAffirmation();
            }
         }, accountStore, context);
         this.setTitle("Add Hosting Provider");
         this.affirmativeAction().setName("Add");
      }
   }

   @Override
   @NotNull
   protected Control createContent(@NotNull Composite parent) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         Control control = this.editor.createControl(this.layout, parent);
         if (control == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return control;
         }
      }
   }

   @Override
   public void onAffirmation() {
      // Closing is deferred. The inherited affirmation runs only from the save callback, which the
      // panel hands on to its ConnectivityCheckTask.
      this.editor.saveSelected();
   }

   /**
    * Lets the anonymous listener reach the inherited onAffirmation, which this class overrides.
    */
   private void superOnAffirmation() {
      super.onAffirmation();
   }

   @Nullable
   public Configuration getResult() {
      return this.result;
   }
}
