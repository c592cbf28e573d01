/*
 * Keeps the lines of one ignore file in memory so that patterns can be appended, duplicates
 * dropped and the result written back. load reads the file as UTF-8 line by line while a detector
 * notes which line ending it uses. save writes every line followed by that same separator, so the
 * file's line endings survive the round trip. A missing file loads as empty and uses the system
 * separator.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

final class IgnoreFile {
    private final File file;
    /**
     * Raw list of IgnoreLine in file order; load fills it, and add, removeDuplicates and save all
     * work on this same list.
     */
    private final List lines;
    private final LineSeparator lineSeparator;

    public static IgnoreFile load(File file) throws IOException {
        if (!file.exists()) {
            return new IgnoreFile(file, new ArrayList(), LineSeparator.SYSTEM);
        } else {
            List lines = new ArrayList();
            // The detector wraps the decoded stream so it sees the characters readLine consumes;
            // its result is read only after the loop has finished and the reader is closed.
            LineEndingDetector lineEndingDetector = new LineEndingDetector(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            BufferedReader bufferedReader = new BufferedReader(lineEndingDetector);

            Throwable th = null;

            // If reading fails, the first error is rethrown and any failure from close is attached
            // to it as suppressed instead of replacing it.
            try {
                for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
                    lines.add(new IgnoreLine(s));
                }

            } catch (Throwable e) {
                th = e;
                throw e;
            } finally {
                if (bufferedReader != null) {
                    if (th != null) {
                        try {
                            bufferedReader.close();
                        } catch (Throwable suppressed) {
                            th.addSuppressed(suppressed);
                        }
                    } else {
                        bufferedReader.close();
                    }
                }
            }
            LineSeparator lineSeparator = lineEndingDetector.result().getLineSeparator();
            // When the detector reports no separator, the system separator is used for writing.
            if (lineSeparator == null) {
                lineSeparator = LineSeparator.SYSTEM;
            }
            return new IgnoreFile(file, lines, lineSeparator);
        }
    }

    private IgnoreFile(File file, List lines, LineSeparator lineSeparator) {
        this.file = file;
        this.lines = lines;
        this.lineSeparator = lineSeparator;
    }

    public void add(IgnorePattern ignorePattern) {
        // Appends the pattern's text as a new last line; equal lines already present are not
        // checked here, which removeDuplicates handles.
        lines.add(new IgnoreLine(IgnorePattern.toText(ignorePattern)));
    }

    public void removeDuplicates() {
        HashSet set = new HashSet();
        ArrayList list = new ArrayList();

        for (Object o : lines) {
            IgnoreLine ignoreLine = (IgnoreLine) o;
            String string = ignoreLine.getText();
            string = TextUtils.trimToEmpty(string);
            // Blank and comment lines are always kept; other lines are compared by trimmed text,
            // so "build/ " after "build/" is dropped while the first copy keeps its spacing and
            // position.
            if ("".equals(string) || string.startsWith("#") || set.add(string)) {
                list.add(ignoreLine);
            }
        }
        // The final list is refilled in place with the kept lines, in their original order.
        lines.clear();
        lines.addAll(list);
    }

    public void save() throws IOException {
        // Opening without append truncates the existing file, so the whole content is rewritten
        // from the in-memory lines.
        Writer bufferedWriter = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        Throwable th = null;

        try {
            for (Object o : lines) {
                IgnoreLine ignoreLine = (IgnoreLine) o;
                String string = ignoreLine.getText();
                // On macOS each line is passed through Normalization.decomposeExceptCjk before
                // writing; elsewhere it is written as is.
                string = Platform2.isMac() ? Normalization.decomposeExceptCjk(string) : string;
                bufferedWriter.write(string);
                // Every line, the last one included, ends with the stored separator.
                this.lineSeparator.writeTo(bufferedWriter);
            }
        } catch (Throwable e) {
            th = e;
            throw e;
        } finally {
            if (bufferedWriter != null) {
                if (th != null) {
                    try {
                        bufferedWriter.close();
                    } catch (Throwable suppressed) {
                        th.addSuppressed(suppressed);
                    }
                } else {
                    bufferedWriter.close();
                }
            }
        }
    }
}
