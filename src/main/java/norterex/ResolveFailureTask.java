/*
 * Error dialog shown by IssueResolver.resolveAll when fetching an issue fails with an IOException;
 * confirming it makes the resolver drop all pending and resolved nodes.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class ResolveFailureTask extends DialogTask {
    final IssueResolver owner;
    final String message;
    final IOException exception;
    final String location;
    final DialogParent context;

    /**
     * IssueResolver passes its credentialsKey as message and the commit message as location.
     */
    ResolveFailureTask(IssueResolver owner, String message, IOException exception, String location,
                       DialogParent context) {
        this.owner = owner;
        this.message = message;
        this.exception = exception;
        this.location = location;
        this.context = context;
    }

    @NotNull
    protected CheckboxDialog buildNotice() {
        // The dialog body appends the exception's message after a fixed sentence; the cancel label
        // comes from DialogStrings.
        CheckboxDialog result = new CheckboxDialog(IconLabel.ERROR, "JIRA",
                message, "JIRA could not be queried for possible issues to resolve.\n\nDetails: " //
                        + exception.getMessage(), location, DialogStrings.getCancel(), true, null, context
        );
        return result;
    }

    @NotNull
    @Override
    protected BaseDialog createDialog() {
        CheckboxDialog result = this.buildNotice();
        return result;
    }
}
