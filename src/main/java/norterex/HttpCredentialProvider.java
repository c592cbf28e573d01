/*
 * Implements CredentialProvider by routing each call to the HttpAuthenticator registered under its
 * id in a shared IdMap. Every map access is synchronized on the map, and a lookup that finds no
 * authenticator logs and throws a bare IOException. register rejects a duplicate id through an
 * assertion check, and unregister finds the id by value. invalidate drops the host from the store
 * before it consults the map.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpCredentialProvider implements CredentialProvider {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.transport.http");
  /**
   * Maps boxed ids to authenticators and is guarded by its own monitor.
   */
  private final IdMap uiMap;
  private final HostCredentialStore store;

  public HttpCredentialProvider(@NotNull HostCredentialStore store) {
    if (store == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.uiMap = new IdMap();
      this.store = store;
    }
  }

  @Override
  @Nullable
  public synchronized BlockSplit requestCredentials(long id, @NotNull String host, @Nullable String userName) throws IOException {
    if (host == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      log.debug("Requesting credentials for " + id + " (userName=" + userName + ")");
      HttpAuthenticator ui;
      synchronized (uiMap) {
        // Only the lookup holds the map lock; authenticate runs after it is released, so register
        // and unregister are not held up by a waiting dialog.
        ui = (HttpAuthenticator) uiMap.get(new Long(id));
        if (ui == null) {
          log.error("no ui for the id " + id + " found");
          throw new IOException();
        }
      }

      return ui.authenticate(host, userName);
    }
  }

  @Override
  public BlockSplit promptCredentials(long id, @NotNull String message) throws IOException {
    if (message == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      log.debug("Requesting credentials for " + id + " (prompt=" + message + ")");
      HttpAuthenticator ui;
      synchronized (uiMap) {
        ui = (HttpAuthenticator) uiMap.get(new Long(id));
        if (ui == null) {
          log.error("no ui for the id " + id + " found");
          throw new IOException();
        }
      }

      // The prompt text is passed on as the URL: a prompt containing github.com gets fallback
      // credentials, and any other prompt gets the placeholder pair.
      return ui.getGithubCredentials(message);
    }
  }

  @Override
  public void invalidate(long id, @NotNull String host) throws IOException {
    if (host == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      log.info("Invalidating credentials for " + host);
      store.forget(host);
      // With id -1 only the store entry is dropped, and no authenticator is looked up.
      if (id == -1L) {
        return;
      }

      HttpAuthenticator ui;
      synchronized (uiMap) {
        ui = (HttpAuthenticator) uiMap.get(new Long(id));
        if (ui == null) {
          log.error("no ui for the id " + id + " found");
          throw new IOException();
        }
      }

      try {
        ui.invalidate(host);
      } catch (NorteRexException e) {
        throw new IOException(e);
      }
    }
  }

  @Override
  public void register(long id, @NotNull HttpAuthenticator ui) {
    if (ui == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      synchronized (uiMap) {
        // Each id may be registered once; a second register for the same id fails this check.
        Assertions.check(!uiMap.containsKey(new Long(id)));
        uiMap.put(new Long(id), ui);
      }

      log.debug("Registered ui for id " + id);
    }
  }

  @Override
  public void unregister(@NotNull HttpAuthenticator ui) {
    if (ui == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      long id;
      synchronized (uiMap) {
        Assertions.check(uiMap.containsValue(ui));
        // Removes the authenticator by value and returns the id it was stored under, which is used
        // only for the log line.
        id = (Long) uiMap.removeValue(ui);
      }

      log.debug("Unregisted ui for id " + id);
    }
  }
}
