package norterex;

import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hosting provider type (GitHub, GitLab, Bitbucket, ...): its name and label, the accounts
 * configured for it and the UI to edit and load them.
 */
public interface RevisionOperations {

  /** @return the provider's key, under which its accounts are stored */
  @NotNull
  String getName();

  /** @return the label shown for the provider; abbreviated when asked for a short form */
  @NotNull
  String getLabel(boolean abbreviated);

  /** Creates the panel that edits an account of this provider. */
  @NotNull
  HostingAccountPanel createAccountPanel(boolean editing, @NotNull EncryptedDictionary settings, @NotNull Set configurations, @NotNull TaskContext taskContext, @NotNull DialogParent parent);

  /** @return the provider's icons */
  @NotNull
  AttributeResult getSelection();

  /** Creates the lister of the repositories an account can access. */
  @NotNull
  HostingProvider2 createRepositoryLister(@NotNull DialogParent parent);

  /** Registers the provider's account settings class for persistence. */
  void onChange(@NotNull DefaultRegistry registry, EncryptedDictionary settings);

  /** Whether the given remote URL belongs to a host of this provider. */
  boolean isApplicable(@NotNull RemoteLocation url);

  /** Whether the provider is experimental and only offered when experimental features are on. */
  boolean isExperimental();

  /** Whether two account configurations denote the same account. */
  boolean isCompatible(Configuration first, Configuration second);

  /** Writes the account's display text. */
  void apply(Configuration configuration, TextAttributes attributes);

  /** Creates a new, empty account configuration. */
  @NotNull
  Configuration toRevision(@NotNull EncryptedDictionary settings);

  /** Logs into the account and loads its data; blocks, so it must not run on the UI thread. */
  void execute(@NotNull Configuration configuration, Hunk passwords, @NotNull DialogParent parent) throws IOException, AuthException, NorteRexException;

  /** @return the UI for the account, or null when the provider offers none */
  @Nullable
  HostingProviderUi findAction(@NotNull Configuration configuration);

  /** @return the account's name as shown in lists */
  @NotNull
  String describe(@NotNull Configuration configuration);
}
