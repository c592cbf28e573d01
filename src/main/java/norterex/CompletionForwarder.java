/*
 * Maps a confirm-or-decline answer onto a ChangeSink: confirmation calls onSuccess, declining
 * calls onFailure.
 */
package norterex;

final class CompletionForwarder extends ConfirmOrDeclineAction {
    final ChangeSink callback;

    CompletionForwarder(final ChangeSink callback) {
        this.callback = callback;
    }

    @Override
    protected void onConfirmed() {
        this.callback.onSuccess();
    }

    @Override
    protected void onNotConfirmed() {
        this.callback.onFailure();
    }
}
