/*
 * Builds an xdg-email command from a recipient and an optional subject, body and attachment, then
 * logs it one argument per line. It starts the process and hands it to ProcessStreamEater so its
 * output and error streams are drained. It returns once both readers have started, without waiting
 * for the process to exit.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XdgEmail {
	public static void sendEmail(
			@NotNull String recipient,
			@Nullable String subject,
			@Nullable String body,
			@Nullable File attach,
			@NotNull TaskContext taskContext)
			throws IOException {

		List command = new ArrayList();
		command.add("xdg-email");

		// A null or empty subject or body is omitted entirely rather than passed as an empty
		// option.
		if (subject != null && subject.length() > 0) {
			command.add("--subject");
			command.add(subject);
		}

		if (body != null && body.length() > 0) {
			command.add("--body");
			command.add(body);
		}

		// Tests the attachment's path text for emptiness but passes its absolute path.
		if (attach != null && attach.toString().length() > 0) {
			command.add("--attach");
			command.add(attach.getAbsolutePath());
		}

		command.add(recipient);
		runCommand(command, taskContext);
	}

	private static void runCommand(
			@NotNull List command,
			@NotNull TaskContext taskContext)
			throws IOException {

		LOG.info(describeCommand(command));

		Process process = new ProcessBuilder(command).start();
		ProcessStreamEater.eat(process, taskContext);
	}

	private static String describeCommand(List command) {
		StringBuilder desc = new StringBuilder();
		desc.append("executing ");
		boolean first = true;
		for ( Object part : command) {
			// Every part but the first goes on its own indented line: [xdg-email, --subject, Hi]
			// logs "executing xdg-email", then "  --subject" and "  Hi".
			if (!first) {
				desc.append("\n  ");
			}
			first = false;
			desc.append(part);
		}
		return desc.toString();
	}

	private static final Logger2 LOG =
			LoggerFactory.getLogger("q.linux.commands");
}
