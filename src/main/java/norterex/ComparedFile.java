package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a comparison as read from its stream: its lines, its line ending, and whether it is
 * missing, binary or too large to read. A binary file is shown by lines that describe it.
 */
public final class ComparedFile {
    private final List<String> lines;
    private final LineEnding encoding;
    private final boolean exists;
    private final boolean binary;
    private final boolean tooLarge;

    public ComparedFile(@NotNull List<String> lines, @NotNull LineEnding encoding, boolean exists, boolean binary, boolean tooLarge) {
        this.lines = lines;
        this.encoding = encoding;
        this.exists = exists;
        this.binary = binary;
        this.tooLarge = tooLarge;
    }

    /**
     * Reads the file of the source; a null source is a missing file. With a detector the content
     * is first checked for being binary, and binary content is replaced by its description.
     */
    @NotNull
    public static ComparedFile read(@NotNull ReaderFactory factory, @Nullable InputStreamSource source, @Nullable BinaryFileDetector detector) throws IOException {
        if (source == null) {
            return new ComparedFile(Collections.emptyList(), LineEnding.UNKNOWN, false, false, false);
        }
        final List<String> lines = new ArrayList<>();
        try {
            final InvalidCharacterInfo invalid = detector != null ? detector.findInvalidCharacter(factory, source) : null;
            if (invalid != null) {
                return describe(invalid, source);
            }
            final LineEndingDetector reader = new LineEndingDetector(factory.createReader(source));
            final StringBuilder text = new StringBuilder();
            try (BufferedReader in = new BufferedReader(reader)) {
                final char[] buffer = new char[8192];
                for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
                    text.append(buffer, 0, count);
                }
            }
            // Each line keeps its line ending and only the last one has none, as the editors show
            // them: a text that ends with a line ending ends with an empty line.
            int start = 0;
            for (int i = 0; i < text.length(); i++) {
                final char c = text.charAt(i);
                if (c == '\n' || c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n')) {
                    lines.add(text.substring(start, i + 1));
                    start = i + 1;
                }
            }
            lines.add(text.substring(start));
            return new ComparedFile(lines, reader.result(), true, false, false);
        } catch (ReadLimitException e) {
            // The source stops reading past its limit: the file is shown without content.
            return new ComparedFile(Collections.emptyList(), LineEnding.UNKNOWN, true, false, true);
        }
    }

    /**
     * A binary file, shown by the lines that describe it; as on every side, all lines but the last
     * end with a line ending.
     */
    @NotNull
    static ComparedFile describe(@NotNull InvalidCharacterInfo info, @NotNull InputStreamSource source) throws StreamReadException {
        final List<String> lines = new ArrayList<>();
        describeBinary(info, lines, source);
        for (int i = 0; i < lines.size() - 1; i++) {
            lines.set(i, lines.get(i) + "\n");
        }
        return new ComparedFile(lines, LineEnding.UNKNOWN, true, true, false);
    }

    /**
     * Adds lines describing binary content: why it counts as binary (when known), its size and
     * its SHA-1, so that two different binary contents never give the same lines.
     */
    public static void describeBinary(@NotNull InvalidCharacterInfo info, @NotNull List<String> lines, @NotNull InputStreamSource source) throws StreamReadException {
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        long size = 0;
        try (InputStream in = source.createStream()) {
            final byte[] buffer = new byte[8192];
            for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
                digest.update(buffer, 0, count);
                size += count;
            }
        } catch (StreamReadException e) {
            throw e;
        } catch (IOException e) {
            throw new StreamReadException(e);
        }
        final String reason = info.toString();
        lines.add(reason.isEmpty() ? "Binary file" : "Binary file: " + reason);
        lines.add("Size: " + size + " bytes");
        final StringBuilder hash = new StringBuilder("SHA-1: ");
        for (byte b : digest.digest()) {
            TextUtils.appendHex(b & 0xff, 2, hash);
        }
        lines.add(hash.toString());
    }

    @NotNull
    public List<String> getLines() {
        return lines;
    }

    @NotNull
    public LineEnding getEncoding() {
        return encoding;
    }

    public boolean exists() {
        return exists;
    }

    public boolean isBinary() {
        return binary;
    }

    public boolean isTooLarge() {
        return tooLarge;
    }
}
