/*
 * Opens the system mail client for an address and subject that subclasses supply, with optional
 * body and attachment hooks. On Linux all parts, including the attachment, go to XdgEmail.
 * Elsewhere a mailto URI is built and handed to a platform command, and the attachment is not
 * used. Failures are logged, and only the mailto path can show a warning dialog, when an error
 * parent was given.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the default email client with a prepared email.
 */
public abstract class OpenEmailClientAction extends UiAction {
    private static final Logger2 LOG = LoggerFactory.getLogger("q.openEmailClientAction");

    private final TaskContext context;
    private final DialogParent errorParent;

    protected abstract String getAddress();

    protected abstract String getSubject();

    protected OpenEmailClientAction(@NotNull TaskContext context, @Nullable DialogParent errorParent) {
        this.context = context;
        this.errorParent = errorParent;
    }

    @Override
    protected void executeAction() {
        String address = getAddress();
        String subject = getSubject();
        String body = getBody();

        if (Platform2.isLinux()) {
            try {
                File attachment = getAttachment();
                XdgEmail.sendEmail(address, subject, body, attachment, context);
            } catch (IOException ex) {
                // The Linux path never shows a dialog, even when an error parent is set.
                LOG.error(ex);
            }
        } else {
            StringBuilder uri = new StringBuilder();
            uri.append("mailto:");
            // The address is appended without percent encoding.
            uri.append(address);
            // The body is added only together with a subject: if the subject is null, the URI is
            // just mailto: plus the address, even when a body is set.
            if (subject != null) {
                uri.append("?SUBJECT=");
                uri.append(TextUtils.percentEncode(subject));
                if (!TextUtils.isNullOrEmpty(body)) {
                    uri.append("&BODY=");
                    uri.append(TextUtils.percentEncode(body));
                }
            }

            List<String> command;
            if (Platform2.isMac()) {
                command = Arrays.asList("/usr/bin/open", uri.toString());
            } else {
                command = Arrays.asList("rundll32.exe", "URL.DLL,FileProtocolHandler", uri.toString());
            }

            try {
                ProcessRunner.run(command, null, null, NullOutputStream.INSTANCE, NullOutputStream.INSTANCE, EmptyInputStream.INSTANCE, false, null, null, context);
            } catch (ExecException ex) {
                LOG.error(ex);

                if (errorParent != null) {
                    MessageDialog.showWarning("Open Email Client", "Failed to open email client.", "Please send the email to " + address + " manually.", false, errorParent).show(OptionHandler.DUMMY);
                }
            }
        }
    }

    @Nullable
    protected String getBody() {
        // Default hooks supply no body and no attachment; subclasses override them to add either.
        return null;
    }

    @Nullable
    protected File getAttachment() {
        return null;
    }
}
