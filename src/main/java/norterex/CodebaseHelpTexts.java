package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The texts that guide the user through entering the account of a Codebase-like hosting
 * service; the domain texts are null for a service without own domains.
 */
public final class CodebaseHelpTexts {
    @NotNull
    public final String homepageUrl;
    @Nullable
    public final String domainSuffix;
    @Nullable
    public final String domainHint;
    @NotNull
    public final String userNameHint;
    @NotNull
    public final String passwordHint;
    @NotNull
    public final String loginHint;
    @NotNull
    public final String registerHint;
    @NotNull
    public final String passwordHelp;

    public CodebaseHelpTexts(@NotNull String homepageUrl, @Nullable String domainSuffix, @Nullable String domainHint,
        @NotNull String userNameHint, @NotNull String passwordHint, @NotNull String loginHint,
        @NotNull String registerHint, @NotNull String passwordHelp) {
        this.homepageUrl = homepageUrl;
        this.domainSuffix = domainSuffix;
        this.domainHint = domainHint;
        this.userNameHint = userNameHint;
        this.passwordHint = passwordHint;
        this.loginHint = loginHint;
        this.registerHint = registerHint;
        this.passwordHelp = passwordHelp;
    }
}
