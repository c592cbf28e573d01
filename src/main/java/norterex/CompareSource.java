/*
 * Describes one side of a comparison: its names, files, text, document and changeset. The line
 * endings may be null.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public interface CompareSource {
    String getDisplayName();

    String getShortName();

    File getFile();

    File getWorkingFile();

    @Nullable
    InputStreamSource getLineEndings();

    Identified getTextContents();

    Exporter getDocument();

    Changeset getRepository();
}
