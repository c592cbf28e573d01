/*
 * Declares what one hosting service offers: its name and labels, descriptions of repository roots,
 * creation of account panels and views, an execute step that may fail with I/O, authentication or
 * NorteRex errors, checks of remotes and locations, and whether the service is enabled. Callers
 * may rely on the declared nullability: the name, label, description, panel, root, selection and
 * view results are non-null, while findAction may return null.
 */
package norterex;

import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HostingService {
  @NotNull
  String getName();

  @NotNull
  String getLabel(boolean fAll);

  @NotNull
  String describe(@NotNull RepositoryRoot credentialsForAuth);

  @NotNull
  HostingAccountPanel createOperation(boolean timezone, @NotNull Credentials details,
    @NotNull Set blame, @NotNull TaskContext publicOnly, @NotNull ProgressMonitor propUtil);

  @Nullable
  Remote findAction(@NotNull RepositoryRoot repoAtStart);

  void execute(@NotNull RepositoryRoot repoAtEnd, @Nullable Options nodroppedops, @NotNull ProgressMonitor error) throws IOException, AuthException, NorteRexException;

  @NotNull
  RepositoryRoot toRevision(@NotNull Credentials details);

  @NotNull
  AttributeResult getSelection();

  @NotNull
  HostingProvider2 createView(@NotNull ProgressMonitor credentialsDetails);

  void onChange(@NotNull SettingsRegistry registry, Credentials existingDetails);

  void apply(RepositoryRoot action, TextAttributes publicInfo);

  boolean isCompatible(RepositoryRoot operatorInfo, RepositoryRoot otherInfo);

  boolean isApplicable(@NotNull RemoteLocation idOnly);

  boolean isEnabled();
}
