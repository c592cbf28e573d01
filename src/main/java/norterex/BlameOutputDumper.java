/*
 * Writes a plain-text blame listing of the last node in the commit graph to a file. It does so
 * only when the debug.blame-output-file system property names a file; otherwise dump returns at
 * once. Each output line shows the revision key, the author padded to the longest author name, the
 * date, the line number and the line text. Write failures are logged, not thrown.
 */
package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class BlameOutputDumper
{
	private static final Logger2 log = LoggerFactory.getLogger("norterex.annotate");

	private static final DateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
	/**
	 * Read once when the class loads, so setting the property later has no effect.
	 */
	private static final String outputFile = TextUtils.trimToNull(SystemProps.getStringProperty("debug.blame-output-file", null));

	public static void dump(CommitGraph2 graph)
	{
		if (BlameOutputDumper.outputFile == null)
		{
			return;
		}

		AnnotatedCommit last = (AnnotatedCommit) CollectionUtils.last(graph.getItems());

		AnnotateLines lines = graph.getNode(last);

		// A first pass finds the column width; for authors "Ann" and "Robert" it is 6.
		int authorNameLength = 0;
		for (int i = 0; i < lines.getLineCount(); ++i)
		{
			RevisionEntry revision = (RevisionEntry) lines.getLine(i).getCommit();

			authorNameLength = Math.max(authorNameLength, revision.getAuthor().length());
		}

		// The line number width equals the digit count of the total, so 120 lines give 3.
		int lineNumberDigits = String.valueOf(lines.getLineCount()).length();

		File output = new File(BlameOutputDumper.outputFile);
		// try-with-resources closes the writer, and FileWriter replaces any earlier content of the
		// file.
		try (PrintWriter writer = new PrintWriter(new FileWriter(output)))
		{
			for (int i = 0; i < lines.getLineCount(); ++i)
			{
				AnnotateLine line = lines.getLine(i);

				RevisionEntry revision = (RevisionEntry) Assertions.checkNotNull(line.getCommit());

				StringBuilder sb = new StringBuilder();
				sb.append(revision.getKey());
				sb.append(" (");
				sb.append(TextUtils.padEnd(revision.getAuthor(), authorNameLength, ' '));
				sb.append(" ");
				// The formatted date is padded to 24 characters so the following columns line up.
				sb.append(TextUtils.padEnd(BlameOutputDumper.dateFormat.format(revision.getDate()), 24, ' '));
				sb.append("       ");
				sb.append(TextUtils.padAt(String.valueOf(i + 1), lineNumberDigits, 0, ' '));
				sb.append(") ");

				sb.append(line.getText());

				writer.println(sb.toString());
			}
		}
		catch (IOException e)
		{
			BlameOutputDumper.log.error(e.getMessage(), e);
		}
	}
}
