/*
 * UI action that exports the diff to an HTML file. Running it opens a save dialog filtered to
 * *.html. When a file is chosen, an HtmlDiffWriter with 120-character wrapping is passed to the
 * panel's paintDiffs and then finished. Any IOException, including a failed open that
 * HtmlDiffWriter holds back until finish, is reported in an asynchronous message dialog that names
 * the file path.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class HtmlExportAction extends UiAction {

	private final String leftName;
	private final String rightName;
	private final AbstractPanel diff;
	private final DialogParent parent;

	public static void exportHtml(String left, String right, AbstractPanel diff, DialogParent parent) {
		final FileChooser fileChooser = FileChooser.save(new ValuePair("HTML-files", "*.html"), TargetFileCreator.create("Export as HTML-File"), null);
		fileChooser.chooseFile(null, parent, new ObjectConsumer() {
			
			@Override
			public void consume(Object value) {
				File file = (File) value;
				try {
					HtmlDiffWriter writer = new HtmlDiffWriter(file, left, right, diff.getColors(), diff.getCaretPosition());
					writer.setWrapWidth(120);
					diff.paintDiffs(writer);
					// finish both closes the file and throws any error the writer stored, so it
					// must run for failures to reach the catch below.
					writer.finish();
				} catch (IOException e) {
					Dialogs.showMessageAsync("Export as HTML-File", "While writing the file\n"
							+ file.getAbsolutePath() + "\n" + "an error occurred.", "Details: " + e.getMessage(),
							false, parent);
				}
			}
		});
	}

	public HtmlExportAction(@NotNull final AbstractPanel diff, @NotNull String leftName, @NotNull String rightName,
			@NotNull DialogParent parent) {
		this.diff = diff;
		this.leftName = leftName;
		this.rightName = rightName;
		this.parent = parent;

		setName(SaveDialogTexts.getExportHtmlLabel());
		setToolTip(SaveDialogTexts.getExportHtmlTooltip());
	}

	@Override
	protected void executeAction() {
		exportHtml(leftName, rightName, diff, parent);
	}
}
