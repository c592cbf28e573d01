/*
 * Builds a provider chooser: a list of the enabled hosting providers, optionally preceded by a
 * plain name entry, beside a card panel that shows the selected provider's account panel.
 * createControl must run before saveSelected or updateSwitcher, because it creates the list, the
 * card panel and both per-provider maps. Saving has the selected provider's panel authenticate a
 * fresh configuration, rejects duplicates and gives the configuration a unique name. It then opens
 * the account with a ConnectivityCheckTask, which reports to saveCallback. The static helpers
 * check names and connection parameters against a set of configurations.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingProviderPanel implements EditorListener {
  /**
   * Both maps are keyed by provider operations object. controls holds each provider's account
   * control for the card panel, and panels holds its HostingAccountPanel. A key with no entry,
   * such as null, yields null.
   */
  private final Map controls = new HashMap();
  private final Map panels = new HashMap();
  private final boolean newAccount;
  /**
   * Optional first list entry. It is a String, so selecting it shows no provider card and
   * saveSelected ignores it.
   */
  final String initialName;
  private final ConfigurationSource configurationSource;
  private final EncryptedDictionary hostingSettings;
  final ConfigurationListener saveCallback;
  private final TaskContext accountStore;
  final DialogParent context;
  final TaskRunner taskRunner;
  private ObjectListField tree;
  private CardPanel switcher;

  /**
   * Collects getName of each configuration; equal names collapse into one entry.
   */
  public static Set namesOf(@NotNull Set configurations) {
    if (configurations == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      Set names = new HashSet();
      Iterator iterator = configurations.iterator();

      while(iterator.hasNext()) {
        Configuration config = (Configuration)iterator.next();
        names.add(config.getName());
      }

      return names;
    }
  }

  public static void validateName(@NotNull TextEntryField name, @NotNull Set configurations, @NotNull Configuration configuration) throws UserException {
    if (name == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (configurations == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (configuration == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      // A null value is reported as a missing name.
      String value = name.getTextOrNull();
      if (value == null) {
        throw new UserException(name, "Please enter the configuration name.", "The configuration name will help you to identify the configuration.");
      } else {
        Iterator iterator = configurations.iterator();

        Configuration c;
        // Skips the configuration being validated by identity and throws on the first other
        // configuration whose name equals value. If none matches, it returns normally. Example:
        // another entry named Work makes Work fail, while keeping one's own current name passes.
        do {
          if (!iterator.hasNext()) {
            return;
          }

          c = (Configuration)iterator.next();
        } while(c == configuration || !Objects.equals(c.getName(), value));

        throw new UserException(name, "There is already another configuration with the same name.", "The configuration name must be unique.");
      }
    }
  }

  /**
   * A configuration counts as a duplicate only when the type name, runtime class and
   * operations.isCompatible all match. The configuration itself is skipped by identity. The
   * message names the first match in the set's iteration order.
   */
  public static void validateUnique(@NotNull Set configurations, @NotNull RevisionOperations operations, @NotNull Configuration configuration) throws UserException {
    if (configurations == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (operations == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (configuration == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      Iterator iterator = configurations.iterator();

      Configuration c;
      do {
        if (!iterator.hasNext()) {
          return;
        }

        c = (Configuration)iterator.next();
      } while(c == configuration || !configuration.getTypeName().equals(c.getTypeName()) || configuration.getClass() != c.getClass() || !operations.isCompatible(configuration, c));

      throw new UserException((Control)null, "There is already another configuration with the same name.", c.getName() + " has the same connection parameters. It makes no sense to have duplicate configurations for the same account.");
    }
  }

  /**
   * Runs the same check as validateUnique, but shows the error asynchronously through context and
   * returns false instead of throwing.
   */
  public static boolean isUnique(@NotNull Set configurations, @NotNull RevisionOperations operations, @NotNull Configuration configuration, @NotNull DialogParent context) {
    if (configurations == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (operations == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (configuration == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else {
      try {
        validateUnique(configurations, operations, configuration);
        return true;
      } catch (UserException e) {
        Dialogs.showErrorAsync("Hosting provider", e.getMessage(), e.getDetails(), false, context);
        return false;
      }
    }
  }

  /**
   * Only stores its arguments; no widgets exist until createControl runs.
   */
  public HostingProviderPanel(boolean newProvider, @Nullable String initialName, @NotNull ConfigurationSource configurationSource, @NotNull EncryptedDictionary hostingSettings, @NotNull TaskRunner runTask, @NotNull ConfigurationListener saveCallback, @NotNull TaskContext accountStore, @NotNull DialogParent context) {
    if (configurationSource == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (hostingSettings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else if (runTask == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    } else if (saveCallback == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    } else if (accountStore == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    } else if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
    } else {
      this.newAccount = newProvider;
      this.initialName = initialName;
      this.configurationSource = configurationSource;
      this.hostingSettings = hostingSettings;
      this.saveCallback = saveCallback;
      this.accountStore = accountStore;
      this.context = context;
      this.taskRunner = runTask;
    }
  }

  @Override
  public void editorChanged(@NotNull CheckableEditor editor) {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.updateSwitcher();
    }
  }

  public Control createControl(MnemonicAssigner mnemonicAssigner, @NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      Composite content = WidgetFactory.createOutlinedComposite(parent);
      this.tree = new ConfigurationLabelProvider(this, (String)null, content);
      this.switcher = new CardPanel(content);
      // The optional initial name comes first, then the enabled providers in the order
      // HostingProviders returns them.
      List items = new ArrayList();
      if (this.initialName != null) {
        items.add(this.initialName);
      }

      List providers = HostingProviders.getEnabledProviders();
      items.addAll(providers);
      this.tree.setItems(items);
      ItemGroup itemGroup = new ItemGroup();
      Iterator iterator = providers.iterator();

      while(iterator.hasNext()) {
        RevisionOperations operations = (RevisionOperations)iterator.next();
        // Every enabled provider gets its account panel built up front. All the panels share one
        // item group, and each gets its own child mnemonic filter. assign runs only after all the
        // children exist.
        HostingAccountPanel controller = operations.createAccountPanel(this.newAccount, this.hostingSettings, this.configurationSource.getConfigurations(), this.accountStore, this.context);
        this.panels.put(operations, controller);
        Control control = controller.createControl(itemGroup, this.switcher);
        this.controls.put(operations, control);
        controller.setFilter(mnemonicAssigner.createChild());
      }

      mnemonicAssigner.assign();
      this.tree.setHandler(this);
      // Shows the card for the initial selection before the grid is set up.
      this.updateSwitcher();
      GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(content);
      layoutHelper.addColumnScaled(0, itemGroup);
      layoutHelper.addColumnPadding();
      layoutHelper.addColumnGrow();
      layoutHelper.addRowFixed();
      layoutHelper.addColumnFixed();
      layoutHelper.addRowScaled();
      layoutHelper.placeSpan(this.tree.getControl(), 0, 0, 1, 3);
      layoutHelper.placeSpan(this.switcher, 2, 0, 1, 3);
      return content;
    }
  }

  /**
   * Returns false only when the selection is not a provider, meaning the initial name or nothing.
   * Otherwise it returns true, even after a validation error was shown.
   */
  public boolean saveSelected() {
    Object selected = this.tree.getSelectedItem();
    if (!(selected instanceof RevisionOperations)) {
      return false;
    } else {
      RevisionOperations operations = (RevisionOperations)selected;
      HostingAccountPanel controller = (HostingAccountPanel)this.panels.get(operations);
      // Each save builds a fresh configuration from the shared encrypted settings. The provider's
      // panel authenticates it before it is compared with the existing ones.
      Configuration configuration = operations.toRevision(this.hostingSettings);

      try {
        Set existingConfigs = this.configurationSource.getConfigurations();
        controller.authenticate(configuration);
        validateUnique(existingConfigs, operations, configuration);
        int i = 1;
        Set names = namesOf(existingConfigs);
        // Worked example: if describe gives Repo and the names Repo and Repo (1) are taken, t goes
        // Repo, then Repo (1), then Repo (2), which is used. The Integer.MAX_VALUE bound keeps the
        // counter from overflowing.
        String name = operations.describe(configuration);

        // append a counter until the name is not used by another configuration
        String t = name;
        for(; i < Integer.MAX_VALUE && names.contains(t); ++i) {
          t = name + " (" + i + ")";
        }

        configuration.setName(t);
      } catch (UserException e) {
        // The error is shown through context and the account is not opened.
        ExceptionDisplay.show(e, this.context);
        return true;
      }

      // When run, ConnectivityCheckTask loads the account through taskRunner and reports to
      // saveCallback, which finishes the save.
      controller.openAccount(configuration, PasswordStoreUi.newInstance(this.context), new ConnectivityCheckTask(this, operations, configuration));
      return true;
    }
  }

  private void updateSwitcher() {
    Object selected = this.tree.getSelectedItem();
    // The initial name string or an empty selection maps to a null key, which controls has no
    // entry for, so showCard receives null.
    RevisionOperations operations = selected instanceof RevisionOperations ? (RevisionOperations)selected : null;
    this.switcher.showCard((Control)this.controls.get(operations));
  }
}
