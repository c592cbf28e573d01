/*
 * Turns reference text into link targets: '#' references point to a commit, and '@' references
 * point to a user from the UserDirectory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestLinkResolver
        implements LinkResolver {

    @NotNull
    private final UserDirectory userDirectory;

    public PullRequestLinkResolver(@NotNull final UserDirectory userDirectory) {
        this.userDirectory = userDirectory;
    }

    @Override
    @Nullable
    public String createLink(@NotNull final String refName) {
        if (refName.startsWith("#")) {
            return "norterex://selectCommit?" + refName.substring(1);
        }

        // For '@ann' the user 'ann' is looked up. An unknown user gives null; otherwise the
        // contact is used if present, and the user's name is the mailto fallback.
        if (refName.startsWith("@")) {
            final User user = userDirectory.findUser(refName.substring(1));
            if (user == null) {
                return null;
            }

            final String url = user.getContact();
            if (url != null) {
                return url;
            }

            final String name = user.getName();
            return "norterex://mailto?" + name;
        }

        // Any other prefix yields no link.
        return null;
    }

}
