/*
 * Decides whether a text source looks binary by reading it through a LineEndingDetector. It stops
 * at the first over-long line, or at the first control character within the first scanLimit
 * characters. findInvalidCharacter returns an InvalidCharacterInfo built from the detector's line
 * and column at the moment of the hit, or null when the source passes. assertTextFile runs the
 * same check on a File and turns a hit into a BinaryFileException. The line limit comes from a
 * shared property that is read on each call.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import com.miratra.q.core.prop.IntProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BinaryFileDetector {
    @NotNull
    public static final IntProperty maxLineLengthProp = new LineLengthLimitOption();
    /**
     * Index bound for the control-character check; characters past it still count towards line
     * length.
     */
    private final int scanLimit;
    /**
     * When true, only NUL counts as invalid; otherwise any code below 9 does.
     */
    private final boolean strictNulMode;

    public BinaryFileDetector(final int scanLimit) {
        this(scanLimit, false);
    }

    public BinaryFileDetector(final int scanLimit, final boolean strictNulMode) {
        this.scanLimit = scanLimit;
        this.strictNulMode = strictNulMode;
    }

    @Nullable
    public InvalidCharacterInfo findInvalidCharacter(@NotNull final ReaderFactory factory, @Nullable final InputStreamSource source) throws IOException {
        if (source == null) {
            return null;
        }
        // Read once per call, so a changed setting applies to the next scan.
        final int maxLineLength = maxLineLengthProp.getValue();
        final LineEndingDetector reader = new LineEndingDetector(factory.createReader(source));
        Throwable t = null;
        try {
            int lineLength = 0;
            int c = reader.read();
            // i counts characters read, starting at 0; a negative c marks the end of the stream.
            for (int i = 0; c >= 0; c = reader.read(), ++i) {
                if (c != 10 && c != 13) {
                    // Example: with a limit of 10000, the 10000th consecutive non-CR/LF character
                    // triggers the hit, and the info gets a null character so toString reports the
                    // line length.
                    if (++lineLength >= maxLineLength) {
                        return new InvalidCharacterInfo(reader, null);
                    }
                } else {
                    lineLength = 0;
                }
                // Once the index passes this bound, the source is accepted as text without reading
                // further.
                if (i > 524288) {
                    return null;
                }
                if (i <= this.scanLimit && this.isInvalidChar(c)) {
                    return new InvalidCharacterInfo(reader, (char) c);
                }
            }
        } catch (Throwable t2) {
            t = t2;
            throw t2;
        } finally {
            if (reader != null) {
                if (t != null) {
                    try {
                        reader.close();
                    } catch (Throwable t3) {
                        t.addSuppressed(t3);
                    }
                } else {
                    reader.close();
                }
            }
        }
        return null;
    }

    public void assertTextFile(@Nullable final File file, @NotNull final ReaderFactory factory) throws IOException {
        if (file == null) {
            return;
        }
        final InvalidCharacterInfo info = this.findInvalidCharacter(factory, new FileStreamSource(file));
        if (info != null) {
            throw new BinaryFileException(file, info);
        }
    }

    private boolean isInvalidChar(final int c) {
        if (this.strictNulMode) {
            return c == 0;
        }
        // Tab (9), LF, CR and all higher codes pass; codes 0 through 8 count as invalid.
        return c < 9;
    }
}
