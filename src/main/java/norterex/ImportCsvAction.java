/*
 * Button action that asks for an existing CSV file and replaces the whole user table with the
 * users read from it. executeAction opens the file chooser, and its callback calls importFile; any
 * IOException there is shown to the user as an error message. importFile parses every line before
 * touching the table and only then clears and refills it, so a bad line anywhere leaves the
 * current users in place.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ImportCsvAction extends UiAction {
	private final ItemsTableBinding userModel;
	private final DialogParent owner;

	public ImportCsvAction(@NotNull final ItemsTableBinding userModel, @NotNull final DialogParent owner) {
		super(DialogStrings.appendEllipsis("Import"));
		this.userModel = userModel;
		this.owner = owner;
	}

	@Override
	protected void executeAction() {
		final FileChooser config = FileChooser.open(new ValuePair("CSV-files", "*.csv"), new FileExistenceValidator("Import from CSV-File"), null);
		config.chooseFile(null, this.owner, given -> {
			final File selected = (File) given;
			try {
				importFile(selected);
			} catch (IOException e) {
				Dialogs.showMessageAsync(
					"Import from CSV-File",
					"An error occurred while reading " + selected.getAbsolutePath(),
					"Details: " + e.getMessage(),
					false,
					owner
				);
			}
		});
	}

	private void importFile(final File source) throws IOException {
		final List<User> result = new ArrayList<>();
		try (final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(source), StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (!line.isEmpty()) {
					// Commas and tabs both separate values, so "Bob\tb,c,al" gives name, email,
					// contact and one alias.
					final List<String> columns = TextUtils.splitWithDelimiters(line, ",\t", false);
					// The name, email and contact positions must all exist; one short line aborts
					// the whole import.
					if (columns.size() < 3) {
						throw new IOException("Invalid line '" + line + "': expected two or more comma-separated values: <name>,<email>,<contact-uri>,[<alias1>,<alias2>,...]");
					}
					// Blank name and contact become null; only the email has to be non-blank.
					final String name = TextUtils.trimToNull(columns.get(0));
					final String email = TextUtils.trimToNull(columns.get(1));
					final String contact = TextUtils.trimToNull(columns.get(2));
					if (email == null) {
						throw new IOException("Invalid line '" + line + "': missing email address");
					}
					final List<String> aliases = new ArrayList<>();
					// Every value from the fourth on is an alias, and blank ones are skipped.
					for (int index = 3; index < columns.size(); ++index) {
						final String name2 = TextUtils.trimToNull(columns.get(index));
						if (name2 != null) {
							aliases.add(name2);
						}
					}
					result.add(User.create(email, name, contact, aliases));
				}
			}
		}
		this.userModel.getItems().clear();
		this.userModel.getItems().addAll(result);
	}
}
