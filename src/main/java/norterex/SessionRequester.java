/*
 * Runs one request session over a patch queue command, with the busy flag enforcing the call
 * order. sendRequest must find the requester idle and pushes the source's handle. sendRequestWith
 * and sendCommand are allowed only while busy. readResponse ends the session and returns the
 * repository's head revision. Handle names are looked up by source in the given map.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class SessionRequester {
  private final PatchQueueCommand sessionHandles;
  private final Map handleNames;
  private final HgRepository reader;
  private boolean busy;

  public SessionRequester(@NotNull PatchQueueCommand sessionHandles, @NotNull Map handleNames,
                          @NotNull HgRepository reader) {
    this.sessionHandles = sessionHandles;
    this.handleNames = handleNames;
    this.reader = reader;
  }

  public void sendRequest(@NotNull TextSource2 source, @NotNull CommandListener listener)
      throws NorteRexException {
    // Requires an idle requester. busy is set before the push, so a push that throws leaves the
    // requester busy.
    Assertions.check(!busy);
    busy = true;
    sessionHandles.push((String) handleNames.get(source), true, listener);
  }

  public void sendRequestWith(@NotNull TextSource2 source, @NotNull String text,
                              @NotNull CommandListener listener)
      throws NorteRexException {
    Assertions.check(busy);
    // The handle name comes from handleNames by source, so an unmapped source passes null.
    sessionHandles.fold((String) handleNames.get(source), text, listener);
  }

  public void sendCommand(@NotNull String command, @NotNull CommandListener listener)
      throws NorteRexException {
    Assertions.check(busy);
    sessionHandles.refresh(false, false, command, listener);
  }

  @NotNull
  public TextSource2 readResponse(@NotNull CommandListener listener)
      throws NorteRexException {
    Assertions.check(busy);
    // busy is cleared first, then the queue is refreshed and finished and the head revision is
    // returned, so a new sendRequest is allowed even if these calls throw.
    busy = false;
    sessionHandles.refresh(true, true, null, listener);
    sessionHandles.finish(listener);
    return reader.requireHeadRevision();
  }
}
