/*
 * Presents several KeyManagers as one X509KeyManager: each query asks the X509 delegates in array
 * order and returns the first non-null answer, and delegates of other types are ignored. A fixed
 * alias, when set, replaces the delegates' client alias choice. loadPkcs12 builds an instance from
 * a PKCS#12 file, using one password for both the store and its keys, and sets no fixed alias.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeKeyManager implements X509KeyManager {
  private final KeyManager[] keyManagers;
  private final String alias;

  /**
   * Rejects a null or empty password before opening the file, turns security failures into
   * IOException, and returns null when no key managers were obtained.
   */
  public static X509KeyManager loadPkcs12(@NotNull File keyStoreFile, @Nullable String keyStorePassword) throws IOException {
    if (keyStorePassword == null || keyStorePassword.length() == 0) {
      throw new IOException("No client certificate passphrase supplied (did you forget to specify?).");
    }

    char[] password = keyStorePassword.toCharArray();

    KeyManager[] keyManagers = null;

    try {
      KeyStore keyStore = null;

      // The try-with-resources block closes the file stream even when loading the store fails, for
      // example on a wrong password.
      try (InputStream keyStoreIn = new FileInputStream(keyStoreFile)) {
        keyStore = KeyStore.getInstance("PKCS12");

        if (keyStore != null) {
          keyStore.load(keyStoreIn, password);
        }
      }

      // Check whether valid
      if (keyStore != null) {
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        if (keyManagerFactory != null) {
          // The store password is reused as the key password, so a key protected by a different
          // password makes init fail.
          keyManagerFactory.init(keyStore, password);
          keyManagers = keyManagerFactory.getKeyManagers();
        }
      }
    }
    catch (GeneralSecurityException e) {
      // Keeps only IOException in the signature while keeping the security failure as the cause.
      throw new IOException(e);
    }

    return keyManagers != null
        ? new CompositeKeyManager(keyManagers, null)
        : null;
  }

  public CompositeKeyManager(@NotNull KeyManager[] keyManagers, @Nullable String alias) {
    this.keyManagers = keyManagers;
    this.alias = alias;
  }

  @Override
  public String[] getClientAliases(String s, Principal[] principals) {
    for (X509KeyManager keyManager : toX509Managers(keyManagers)) {
      String[] aliases = keyManager.getClientAliases(s, principals);
      if (aliases != null) {
        return aliases;
      }
    }

    return null;
  }

  @Override
  public String chooseClientAlias(String[] strings, Principal[] principals, Socket socket) {
    // A fixed alias short-circuits the choice, so the delegates are not consulted at all.
    if (alias != null) {
      return alias;
    }

    for (X509KeyManager keyManager : toX509Managers(keyManagers)) {
      String alias = keyManager.chooseClientAlias(strings, principals, socket);
      if (alias != null) {
        return alias;
      }
    }

    // Unlike the other lookups, this one returns an empty string rather than null when no delegate
    // chooses an alias.
    return "";
  }

  @Override
  public String[] getServerAliases(String s, Principal[] principals) {
    for (X509KeyManager keyManager : toX509Managers(keyManagers)) {
      String[] aliases = keyManager.getServerAliases(s, principals);
      if (aliases != null) {
        return aliases;
      }
    }

    return null;
  }

  @Override
  public String chooseServerAlias(String s, Principal[] principals, Socket socket) {
    for (X509KeyManager keyManager : toX509Managers(keyManagers)) {
      String alias = keyManager.chooseServerAlias(s, principals, socket);
      if (alias != null) {
        return alias;
      }
    }

    return null;
  }

  @Override
  public X509Certificate[] getCertificateChain(String s) {
    for (X509KeyManager keyManager : toX509Managers(keyManagers)) {
      X509Certificate[] chain = keyManager.getCertificateChain(s);
      if (chain != null) {
        return chain;
      }
    }

    return null;
  }

  @Override
  public PrivateKey getPrivateKey(String s) {
    for (X509KeyManager keyManager : toX509Managers(keyManagers)) {
      PrivateKey key = keyManager.getPrivateKey(s);
      if (key != null) {
        return key;
      }
    }

    return null;
  }

  /**
   * Builds a new filtered list on every call, keeping array order, so the first matching delegate
   * in the array always wins.
   */
  private static List<X509KeyManager> toX509Managers(KeyManager[] keyManagers) {
    List<X509KeyManager> result = new ArrayList<X509KeyManager>();

    for (KeyManager keyManager : keyManagers) {
      if (keyManager instanceof X509KeyManager) {
        result.add((X509KeyManager) keyManager);
      }
    }

    return result;
  }
}
