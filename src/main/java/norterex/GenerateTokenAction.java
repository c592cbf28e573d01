/*
 * UI action named "Generate Token" that holds the callback, proxy settings, credential and
 * fingerprint stores, executor and dialog parent. When run, it opens a new AuthCodeDialog built
 * from them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class GenerateTokenAction extends UiAction {
    private final TokenCallback callback;
    private final HttpProxySettings requestFactory;
    private final CredentialStore tokenStore;
    private final TaskContext executor;
    private final FingerprintStore hostingProviders;
    private final DialogParent dialogParent;

    public GenerateTokenAction(@NotNull TokenCallback callback, @NotNull HttpProxySettings requestFactory, @NotNull CredentialStore tokenStore, @NotNull TaskContext executor, @NotNull FingerprintStore hostingProviders, @NotNull DialogParent progress) {
        super();
        this.callback = callback;
        this.requestFactory = requestFactory;
        this.tokenStore = tokenStore;
        this.executor = executor;
        this.hostingProviders = hostingProviders;
        this.dialogParent = progress;
        this.setName("Generate Token");
    }

    /**
     * Each run opens a fresh dialog, so no code or state carries over between attempts.
     */
    @Override
    protected void executeAction() {
        (new AuthCodeDialog(this.callback, this.requestFactory, this.tokenStore, this.executor, this.hostingProviders, this.dialogParent)).show(OptionHandler.DUMMY);
    }

}
