/*
 * Fixed English strings of the push commands: plain push, push to a chosen remote, push commits
 * and push to Gerrit, plus dialog labels, submodule options and a summary line. Most localized
 * variants add the dialog ellipsis to a literal or to another method here. pushSummary and
 * unsupportedReason build their text from arguments.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Texts used when pushing local commits to remote repository.
 */
public final class PushTexts {

    public static String localizedName() {
        return DialogStrings.appendEllipsis("Push");
    }

    public static String originDescription() {
        return "Push local commits to the remote origin repository.";
    }

    public static String name() {
        return "Push";
    }

    /**
     * Built from pushToLabel, not pushToName, though both return Push To.
     */
    public static String localizedPushToName() {
        return DialogStrings.appendEllipsis(pushToLabel());
    }

    public static String pushToDescription() {
        return "Push local commits to a remote repository, allowing to choose the target repository.";
    }

    public static String pushToName() {
        return "Push To";
    }

    public static String pushActionName() {
        return "Push";
    }

    public static String pushToLabel() {
        return "Push To";
    }

    public static String targetRepositoryLabel() {
        return "Target Repository";
    }

    public static String pushTitle() {
        return "Push";
    }

    /**
     * Each part falls back to a default when its argument is null. Ref "main" with no remote gives
     * "Push 'main' to a remote repository". Remote "origin" with no ref gives "Push local commits
     * to remote 'origin'". Both null give "Push local commits to a remote repository".
     */
    public static String pushSummary(@Nullable final String remote, @Nullable final String ref) {
        final StringBuilder sb = new StringBuilder();

        sb.append("Push ");

        if (ref != null) {
            sb.append("'");
            sb.append(ref);
            sb.append("'");
        } else {
            sb.append("local commits");
        }

        sb.append(" to ");

        if (remote != null) {
            sb.append("remote '");
            sb.append(remote);
            sb.append("'");
        } else {
            sb.append("a remote repository");
        }

        return sb.toString();
    }

    public static String targetRepositoryHint() {
        return "Select the target repository where to push the ref(s).";
    }

    public static String forcePushLabel() {
        return "Force pushing (even if it's not fast-forward)";
    }

    public static String localizedPushCommitsName() {
        return DialogStrings.appendEllipsis(pushCommitsName());
    }

    public static String pushCommitsName() {
        return "Push Commits";
    }

    /**
     * Detail of the question asked before unpushed commits are cherry-picked.
     */
    public static String getUnpushedCommitsMessage() {
        return "Some of the selected commits have not been pushed yet. Once they are pushed, their changes will be in the history twice.";
    }

    public static String allowModifyingPushedLabel() {
        return "Allow modifying pushed commits";
    }

    /**
     * Appends a note to allowModifyingPushedLabel, so the two stay in step.
     */
    public static String allowModifyingPushedNote() {
        return allowModifyingPushedLabel() + " (e.g. forced-push)";
    }

    public static String removeStaleBranchesLabel() {
        return "Remove remote branches which don't have a local counterpart";
    }

    public static String pushCommand() {
        return "Push";
    }

    /**
     * The asterisk points to the footnote that submoduleNote returns.
     */
    public static String submoduleHandlingLabel() {
        return "Submodule handling*";
    }

    public static String submoduleNote() {
        return "* if repository commit references non-pushed submodule commit";
    }

    public static String ignoreSubmodulesLabel() {
        return "ignore submodules";
    }

    public static String abortIfUnpushedLabel() {
        return "abort if any needs to be pushed";
    }

    public static String pushSubmodulesFirstLabel() {
        return "push submodules first";
    }

    /**
     * Wraps the reason in parentheses; a null reason is concatenated as the text null, giving
     * unsupported (null).
     */
    public static String unsupportedReason(@Nullable final String reason) {
        return "unsupported (" + reason + ")";
    }

    /**
     * Adds the dialog ellipsis to a literal, while pushGerritName returns a different text without
     * it.
     */
    public static String localizedPushToGerrit() {
        return DialogStrings.appendEllipsis("Push to Gerrit");
    }

    public static String pushToGerritDescription() {
        return "Push to Gerrit for review.";
    }

    public static String pushGerritName() {
        return "Push Gerrit";
    }
}
