/*
 * Decides whether a repository uses Gerrit and which remote to push to. create first requires a
 * commit-msg hook, and also Gerrit text in it when CommitMsgHookProperty is on. It then keeps
 * remotes whose host part ends in ":29418", or falls back to the single remote when none match.
 * selectRemote returns the sole candidate, otherwise the one the branch tracks, otherwise the only
 * remaining distinct candidate.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.q.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GerritRemoteResolver {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.gerrit");
  private static final BooleanProperty checkHookProperty = new CommitMsgHookProperty();
  
  private final List remotes;
  private final RemoteInfo repository;

  @Nullable
  public static GerritRemoteResolver create(@NotNull GitRepositoryHandle repo, @NotNull RemoteInfo remoteInfo) {
    // With no commit-msg hook, the repository is not treated as Gerrit at all.
    File commitMsg = repo.getFs().findHook(repo.getRepository(), "commit-msg");
    if (commitMsg == null) {
      LOG.debug("No hook found.");
      return null;
    } else {
      // The content check runs only when the property is enabled; otherwise any commit-msg hook
      // passes.
      if (checkHookProperty.getValue() && !isGerritHook(commitMsg)) {
        LOG.debug("Hook found, but not Gerrit hook.");
        return null;
      }

      List remotes = remoteInfo.getRemotes();
      List selectedRemotes = new ArrayList();

      for (RemoteRef remote : (List<RemoteRef>) remotes) {
        // A host such as "host:29418" is kept, while the same host without that port is not.
        String url = remote.getUrl().getHost(false);
        // 29418 is Gerrit's default SSH port
        if (url != null && url.endsWith(":29418")) {
          selectedRemotes.add(remote);
        }
      }

      if (selectedRemotes.isEmpty()) {
        // Without port matches, the repository qualifies only when it has exactly one remote.
        if (remotes.size() != 1) {
          LOG.debug("Could not determine any Gerrit remote and remotes are not unique.");
          return null;
        } else {
          LOG.debug("Could not determine any Gerrit remote, using normal unique remote instead.");
          return new GerritRemoteResolver(remotes, remoteInfo);
        }
      } else {
        LOG.debug("Determined " + selectedRemotes + " Gerrit remotes.");
        return new GerritRemoteResolver(selectedRemotes, remoteInfo);
      }
    }
  }

  private GerritRemoteResolver(@NotNull List remotes, @NotNull RemoteInfo repository) {
    super();
    this.remotes = remotes;
    this.repository = repository;
  }

  @Nullable
  public RemoteEntry2 selectRemote(@NotNull BranchName branch) {
    // With one candidate, tracking configuration is not consulted.
    if (this.remotes.size() == 1) {
      return (RemoteEntry2)this.remotes.get(0);
    } else {
      TrackingConfig trackingTarget = this.repository.findTrackingTarget(branch);
      RemoteRef selected = null;
      if (trackingTarget instanceof RemoteEntryConfig) {
        selected = ((RemoteEntryConfig)trackingTarget).getMapping();
      }

      Set allTargets = new HashSet();
      Set filteredTargets = new HashSet();

      for (RemoteRef remote : (List<RemoteRef>) this.remotes) {
        allTargets.add(remote);
        // Remotes are matched against the tracked remote by toRef.
        if (selected != null && selected.toRef().equals(remote.toRef())) {
          filteredTargets.add(remote);
        }
      }

      // Exactly one tracked match is returned; two or more fall through to the general rule below.
      if (filteredTargets.size() >= 1) {
        if (filteredTargets.size() < 2) {
          RemoteRef single = (RemoteRef)filteredTargets.iterator().next();
          LOG.debug("Determined unique tracked Gerrit remote " + single.getDescription() + ".");
          return single;
        }

        LOG.debug("Could not determine unique tracked Gerrit remote.");
      }

      // The set collapses duplicate entries, so two list entries that are equal count as one
      // candidate.
      if (allTargets.size() >= 2) {
        LOG.debug("Could not determine unique general Gerrit remote.");
        return null;
      } else {
        RemoteRef single = (RemoteRef)allTargets.iterator().next();
        LOG.debug("Determined unique general Gerrit remote " + single.getDescription() + ".");
        return single;
      }
    }
  }

  /**
   * Scans the hook line by line for "gerrit code review", ignoring case; a read error is logged
   * and counts as not Gerrit.
   */
  private static boolean isGerritHook(File file) {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
      String line = reader.readLine();
      while(line != null) {
        if (line.toLowerCase().contains("gerrit code review")) {
          return true;
        }

        line = reader.readLine();
      }

      return false;
    }
    catch (IOException ex) {
      LOG.warn(ex.getMessage());
      return false;
    }
  }
}
