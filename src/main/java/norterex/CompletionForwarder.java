package norterex;

/**
 * Turns the outcome of the overwrite dialog into a call on the change sink.
 */
final class CompletionForwarder extends NoArgsVoidOptionCallback {
    final ChangeSink callback;

    CompletionForwarder(final ChangeSink callback) {
        this.callback = callback;
    }

    @Override
    protected void selected() {
        this.callback.onSuccess();
    }

    @Override
    protected void cancelled() {
        this.callback.onFailure();
    }
}
