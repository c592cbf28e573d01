/*
 * Hosting-provider page that offers to create an upstream remote. accepts decides whether the page
 * applies, by checking for a stored password and asking the subclass's lookupProvider for a
 * server. When it succeeds, it prepares an AddUpstreamRemoteAction. createPanel builds the
 * checkbox and a status label that starts hidden. getIcon saves the checkbox choice and returns
 * the prepared action only when the box is checked. getIcon reads the checkbox, and the error path
 * in accepts uses both widgets, so createPanel has to run before either of them.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UpstreamRemotePage implements HostingProviderUi {
   private static final Logger2 log = LoggerFactory.getLogger("norterex.provider");
   private final NamedRemoteOptions options;
   private CheckboxField remoteCheckbox;
   private Label statusLabel;
   private EnvironmentCallback result;

   @Nullable
   protected abstract ServerSelection lookupProvider(@NotNull RemoteLocation remote, @NotNull CredentialStore credentialStore, @NotNull DialogParent request) throws IOException, NorteRexException;

   protected UpstreamRemotePage(NamedRemoteOptions options) {
      this.options = options;
   }

   @Override
   public final boolean accepts(@NotNull RemoteLocation remote, @NotNull DialogParent request) {
      if (remote == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (request == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         CredentialStore credentialStore = this.options.getConnection();
         // Without a stored password the page is not offered at all, and no lookup is attempted.
         if (!credentialStore.hasPassword(PasswordStoreUi.newInstance(request))) {
            return false;
         }

         try {
            // keeps the catch of the checked JsonCancelledException below legal
            if (false) {
               throw (JsonCancelledException) null;
            }

            ServerSelection selection = this.lookupProvider(remote, credentialStore, request);
            // A null selection means the subclass found no matching provider, so the page is
            // declined.
            if (selection == null) {
               return false;
            }

            this.result = new AddUpstreamRemoteAction(this, selection);
            return true;
         } catch (IOException | NorteRexException e) {
            log.error(e.getMessage(), e);
            // The widgets are updated on the UI thread, and the update is skipped if the status
            // label has already been disposed.
            UiThread.asyncExecUnlessDisposed(() -> {
               this.remoteCheckbox.setEnabled(false);
               this.remoteCheckbox.setChecked(false);
               this.statusLabel.setVisible(true);
               this.statusLabel.setToolTipText("Could not query hosting provider: " + e.getMessage());
            }, this.statusLabel);
            return true;
         } catch (JsonCancelledException h) {
            log.error(h.getMessage(), h);
            return false;
         }
      }
   }

   @Override
   @NotNull
   public final Composite createPanel(@NotNull Composite parent, @NotNull MnemonicAssigner mnemonicAssigner) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (mnemonicAssigner == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         Composite mainPanel = WidgetFactory.createOutlinedComposite(parent);
         this.remoteCheckbox = new CheckboxField("Create upstream remote", mainPanel);
         this.statusLabel = LabelledDecorator.createLabel(mainPanel);
         // The label stays hidden until a lookup error makes it visible.
         this.statusLabel.setVisible(false);
         // The checkbox starts from the saved option, so the user's last choice carries over.
         this.remoteCheckbox.setChecked(this.options.isCreateUpstreamRemote());
         GridLayoutHelper grid = GridLayoutHelper.createGrid(mainPanel);
         grid.addColumnWeighted();
         grid.addColumnScaled();
         grid.addColumnGrow();
         grid.addRowFixed();
         grid.placeEntry(this.remoteCheckbox, 0, 0);
         grid.place(this.statusLabel, 0, 1);
         if (mainPanel == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return mainPanel;
         }
      }
   }

   @Override
   @Nullable
   public final EnvironmentCallback getIcon() {
      boolean add = this.remoteCheckbox.isChecked();
      // The choice is saved even when it is false, so unchecking the box also persists.
      this.options.setCreateUpstreamRemote(add);
      return add ? this.result : null;
   }
}
