package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the master password of the password store, or for the master password a new store
 * shall use, in dialogs over the given parent.
 */
public class PasswordStoreUi implements Hunk {
	/**
	 * Shown with the master password prompt, telling where the master password can be reset.
	 */
	@Nullable
	private static volatile String resetHint;

	private final DialogParent parent;

	/**
	 * Sets the hint shown with every master password prompt from now on.
	 */
	public static void setResetHint(@Nullable String hint) {
		resetHint = hint;
	}

	/**
	 * Operations that ask over the parent; without a parent nothing is asked and only a store that
	 * needs no master password can be used.
	 */
	@NotNull
	public static Hunk forParent(@Nullable DialogParent parent) {
		return parent != null ? new PasswordStoreUi(parent) : Hunk.NO_OP;
	}

	@NotNull
	public static PasswordStoreUi newInstance(@NotNull DialogParent parent) {
		return new PasswordStoreUi(parent);
	}

	protected PasswordStoreUi(@NotNull DialogParent parent) {
		this.parent = parent;
	}

	/**
	 * Asks for the master password until the store accepts it or the user cancels.
	 */
	@Override
	public void ensureAccess(PasswordStore store, FlushingConsumer callback) {
		UiThread.checkSwtThread();
		final MasterPasswordPromptDialog dialog = new MasterPasswordPromptDialog(resetHint, parent) {
			@Override
			protected boolean isPasswordValid(@NotNull String password) {
				try {
					return store.checkPassword(password);
				}
				catch (Exception e) {
					// A store that cannot be read accepts no password.
					return false;
				}
			}
		};
		dialog.show(new MasterPasswordPromptTask(this, callback, dialog));
	}

	/**
	 * Asks which master password a new store shall use; the empty password stands for none.
	 */
	@Override
	public void requestAccess(PasswordStore store, FlushingConsumer callback) {
		UiThread.checkSwtThread();
		final SetMasterPasswordDialog dialog = new SetMasterPasswordDialog(null, store.getFile(), parent);
		dialog.show(new PassphrasePromptTask(this, callback, dialog));
	}

	@Override
	public void onPasswordChanged(String oldPassword, String newPassword, String seed) {
		// The dialogs ask afresh each time, so nothing is kept that a new password would outdate.
	}
}
