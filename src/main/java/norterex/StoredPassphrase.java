/*
 * Credential held in a PasswordStore under a numeric id, with the phrase text kept in memory and a
 * stored flag. saveReference and load persist only the id under a key, and
 * PasswordStore.findPhrase resolves it back. requestPassword, storePassword and clearPassword call
 * UiThread.checkSwtThread and then pass the work to ChangeListener2.apply. Each wraps the callback
 * so the stored flag is updated on success. hasPassword calls checkNoSwtThread instead.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StoredPassphrase implements CredentialStore {
  private static final Logger2 LOG = LoggerFactory.getLogger("sc.password");
  /**
   * Receives apply calls; the boolean argument is true only in clearPassword.
   */
  private final ChangeListener2 store;
  private final int passphraseId;
  private String passphrase;
  /**
   * Package-visible so the StoreCallback wrappers can update it after a store operation succeeds.
   */
  boolean stored;

  public static void saveReference(@NotNull ValueWriter writer, @NotNull String key, @Nullable StoredPassphrase passphrase, @Nullable Set passphrases) {
    if(writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if(key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if(passphrase == null) {
      // A missing passphrase writes a null id under the key.
      writer.putInteger(key, null);
    } else {
      Integer phraseId = new Integer(passphrase.passphraseId);
      // Ids of stored passphrases are collected into the optional set. For example, id 7 with
      // stored=true is added, while an unstored passphrase is written but not collected.
      if(passphrases != null && passphrase.stored) {
        passphrases.add(phraseId);
      }

      writer.putInteger(key, phraseId);
    }
  }

  @Nullable
  public static CredentialStore load(@NotNull String key, @NotNull ValueReader reader, PasswordStore store) throws DataException {
    if(key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if(reader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      Integer phraseId = reader.getInteger(key, (Integer)null);
      // An absent id gives null without asking the store.
      return phraseId == null?null:store.findPhrase(phraseId.intValue());
    }
  }

  public StoredPassphrase(int passphraseId, boolean stored, @NotNull ChangeListener2 store) {
    if(store == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      this.passphraseId = passphraseId;
      this.stored = stored;
      this.store = store;
    }
  }

  @Override
  public boolean isLocked() {
    // Reports the stored flag, not whether any text is loaded.
    return this.stored;
  }

  @Override
  public boolean isEnabled() {
    return this.passphrase != null;
  }

  @Override
  @NotNull
  public String getPassword() {
    String password = TextUtils.nullToEmpty(this.passphrase);
    if(password == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return password;
    }
  }

  @Override
  public void setPassword(@Nullable String password) {
    this.passphrase = password;
    // Setting text clears the stored flag; requestPassword sets it again once the store reports
    // success.
    this.stored = false;
  }

  @Override
  public void requestPassword(Hunk passwordOps, @NotNull ChangeSink callback) {
    if(callback == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      UiThread.checkSwtThread();
      this.store.apply(passwordOps, false, new StoreCallbackStored(this, callback));
    }
  }

  @Override
  public void storePassword(Hunk passwordOps, @NotNull ChangeSink callback) {
    if(callback == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      UiThread.checkSwtThread();
      // Only a passphrase marked stored with no loaded text needs the store. Every other state
      // succeeds at once without calling it.
      if(this.stored && this.passphrase == null) {
        this.store.apply(passwordOps, false, new StoreCallbackClearIfMissing(this, callback));
      } else {
        callback.onSuccess();
      }
    }
  }

  @Override
  public void clearPassword(Hunk passwordOps, @NotNull ChangeSink callback) {
    if(callback == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      UiThread.checkSwtThread();
      // On success the stored flag is dropped.
      this.store.apply(passwordOps, true, new StoreCallbackReset(this, callback));
    }
  }

  @Override
  public boolean hasPassword(Hunk passwordOps) {
    UiThread.checkNoSwtThread();
    if(this.stored && this.passphrase == null) {
      // For a stored passphrase with no loaded text, a refusal from canApply gives false.
      // Otherwise the stored flag is cleared and the method goes on to return true.
      if(!this.store.canApply(passwordOps)) {
        return false;
      }

      this.clearStoredIfPhraseMissing();
    }

    // Every other state, including no text and not stored, counts as having a password.
    return true;
  }

  @Override
  public String toString() {
    // Shows only whether text is loaded, never the text itself.
    return this.passphraseId + " (stored=" + this.stored + ";text=" + (this.passphrase != null) + ")";
  }

  public int getPassphraseId() {
    return this.passphraseId;
  }

  @Nullable
  public String getPassphrase() {
    return this.passphrase;
  }

  /**
   * Unlike setPassword, this leaves the stored flag unchanged.
   */
  public void setPassphrase(@Nullable String passphrase) {
    this.passphrase = passphrase;
  }

  public void setStored(boolean stored) {
    this.stored = stored;
  }

  final void clearStoredIfPhraseMissing() {
    // A stored flag with no loaded text is reset, so stored=true with passphrase=null becomes
    // stored=false. Loaded text keeps the flag as it is.
    if(this.stored && this.passphrase == null) {
      LOG.debug("Passphrase " + this.passphraseId + " is stored, but phrase is null, going to reset \'stored\' flag now.");
      this.stored = false;
    }

  }
}
