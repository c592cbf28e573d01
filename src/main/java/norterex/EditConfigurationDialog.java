/*
 * Edits an existing hosting account configuration in a dialog with a required name field above the
 * provider's own account panel. On opening, it fills the name field and passes the configuration
 * to the account panel. On affirmation, it builds a fresh configuration for the panel to
 * authenticate and checks for duplicate connection parameters. It then sets the name, writes the
 * panel's values into the edited configuration and opens the account with a connectivity check.
 * Errors are shown and leave the dialog open. This method never calls the inherited affirmation;
 * superOnAffirmation exposes it to package code, and the dialog itself goes to
 * AccountConnectivityCheckTask.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EditConfigurationDialog extends ValidatedDialog implements EditorChecker {
   final Configuration configuration;
   final HostingProviders settings;
   /**
    * Optional detail text, shown when the dialog opens if it is not null.
    */
   private final String name;
   final TaskContext accountStore;
   final RevisionOperations provider;
   private TextEntryField nameField;
   /**
    * Created in createContent. onOpened and onAffirmation dereference it, so they must run after
    * the content is built.
    */
   private HostingAccountPanel panel;

   public EditConfigurationDialog(@NotNull RevisionOperations provider, @NotNull Configuration configuration, @NotNull HostingProviders settings, @Nullable String name, @NotNull TaskContext accountStore, @NotNull DialogParent context) {
      super(268437600, "Configure " + provider.getLabel(true) + " account", "Please specify your credentials to connect to " + provider.getLabel(true) + ".", context);
      if (provider == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (configuration == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (settings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (accountStore == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         this.provider = provider;
         this.configuration = configuration;
         this.settings = settings;
         this.name = name;
         this.accountStore = accountStore;
         this.setTitle(provider.getLabel(true));
      }
   }

   @Override
   @NotNull
   protected Control createContent(@NotNull Composite parent) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         Composite content = WidgetFactory.createOutlinedComposite(parent);
         this.nameField = new TextEntryField("Name", false, content);
         ItemGroup itemGroup = new ItemGroup();
         // The account panel is built from the environment and the stored configuration set. That
         // set still contains the configuration being edited.
         this.panel = provider.createAccountPanel(false, settings.getEnvironment(), settings.getSettings(), accountStore, this.getOwner());
         Control control = this.panel.createControl(itemGroup, content);
         CheckingEditorRegistry log = this.getLog();
         // Name edits are validated by checkEditor below, which rejects an empty name or one used
         // by another configuration.
         log.registerCheckingEditor(this.nameField, this);
         this.panel.setListener(log);
         this.panel.setFilter(this.layout);
         GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(content);
         layoutHelper.addColumnScaled(0, itemGroup);
         layoutHelper.addColumnPadding();
         layoutHelper.addColumnGrow();
         layoutHelper.placeItem(this.nameField, layoutHelper.addRowFixed(), 0);
         layoutHelper.addColumnFixed();
         layoutHelper.placeSpan(control, layoutHelper.addRowScaled(), 0, 1, 3);
         if (content == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return content;
         }
      }
   }

   @Override
   protected void onOpened() {
      super.onOpened();
      this.nameField.setValue(configuration.getName());
      // Loads the edited configuration into the account panel through its delete method, after the
      // name field was filled from it.
      this.panel.delete(configuration);
      if (this.name != null) {
         this.setDetail(this.name);
      }

   }

   @Override
   protected void onAffirmation() {
      try {
         // newConfiguration is used only as the target of authenticate. A failing authentication
         // therefore throws before the edited configuration is renamed or changed.
         Configuration newConfiguration = provider.toRevision(settings.getEnvironment());
         panel.authenticate(newConfiguration);
         // Duplicates are judged on the edited configuration object, which validateUnique skips by
         // identity in the settings set.
         HostingProviderPanel.validateUnique(settings.getSettings(), provider, configuration);
         configuration.setName(nameField.getRequiredText());
         panel.edit(configuration);
      } catch (UserException e) {
         ExceptionDisplay.show(e, this.getOwner());
         return;
      }

      PasswordStoreUi passwordStore = PasswordStoreUi.newInstance(this.getOwner());
      // The connectivity check task is given this dialog.
      panel.openAccount(configuration, passwordStore, new AccountConnectivityCheckTask(this));
   }

   @Override
   public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
      if (editor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // Only the name field is checked here; other editors pass without error.
         if (editor == this.nameField) {
            try {
               HostingProviderPanel.validateName(this.nameField, this.settings.getSettings(), this.configuration);
            } catch (UserException e) {
               // The UserException is rewrapped with only its message, as the exception type
               // checkEditor declares.
               throw new ValidationException2(e.getMessage());
            }
         }

      }
   }

   void superOnAffirmation() {
      super.onAffirmation();
   }
}
