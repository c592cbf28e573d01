package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two files of a comparison, read from their streams.
 */
public final class FileComparePair {
    private final ComparedFile first;
    private final ComparedFile second;

    private FileComparePair(@NotNull ComparedFile first, @NotNull ComparedFile second) {
        this.first = first;
        this.second = second;
    }

    /**
     * A pair with copies of the lines of both files, so that changing one pair leaves the other
     * as it was.
     */
    @NotNull
    public static FileComparePair copy(@NotNull FileComparePair pair) {
        return new FileComparePair(copy(pair.first), copy(pair.second));
    }

    /**
     * Reads both sides for a window that shows the comparison; a failure to read is shown on the
     * dialog parent, and both sides are then shown as missing.
     */
    @NotNull
    public static FileComparePair create(@NotNull TextCodec leftCodec, @NotNull TextCodec rightCodec,
                                         @Nullable InputStreamSource left, @Nullable InputStreamSource right,
                                         @Nullable BinaryFileDetector detector, @NotNull DialogParent parent) {
        try {
            return createWithOptions(leftCodec, rightCodec, left, right, null, null, detector, detector != null, CancelToken.NEVER);
        } catch (NorteRexException e) {
            ErrorDialogs.showError(e, false, parent);
            return new FileComparePair(missing(), missing());
        }
    }

    /**
     * Reads both sides.
     *
     * @param leftLineEnding  the line ending of the left side when it shows none, e.g. because
     *                        it is missing; null keeps it unknown
     * @param rightLineEnding the same for the right side
     * @param detector        checks the sides for binary content; null reads both as text
     * @param binaryTogether  whether a side is described as binary, too, when the other one is
     *                        binary
     * @param cancelToken     checked before each side is read; a cancel throws TaskCancelledException,
     *                        which the callers' loadContent declares and hands on
     */
    @NotNull
    public static FileComparePair createWithOptions(@NotNull TextCodec leftCodec, @NotNull TextCodec rightCodec,
                                                    @Nullable InputStreamSource left, @Nullable InputStreamSource right,
                                                    @Nullable LineEnding leftLineEnding, @Nullable LineEnding rightLineEnding,
                                                    @Nullable BinaryFileDetector detector, boolean binaryTogether,
                                                    @NotNull CancelToken cancelToken) throws NorteRexException {
        try {
            TaskCancelledException.throwIfCancelled(cancelToken);
            ComparedFile first = withLineEnding(ComparedFile.read(leftCodec, left, detector), leftLineEnding);
            TaskCancelledException.throwIfCancelled(cancelToken);
            ComparedFile second = withLineEnding(ComparedFile.read(rightCodec, right, detector), rightLineEnding);
            if (binaryTogether) {
                if (first.isBinary() && !second.isBinary() && right != null) {
                    second = asBinary(right);
                } else if (second.isBinary() && !first.isBinary() && left != null) {
                    first = asBinary(left);
                }
            }
            return new FileComparePair(first, second);
        } catch (IOException e) {
            throw new NorteRexException(e.getMessage(), e);
        }
    }

    @NotNull
    public ComparedFile getFirst() {
        return first;
    }

    @NotNull
    public ComparedFile getSecond() {
        return second;
    }

    @NotNull
    private static ComparedFile copy(@NotNull ComparedFile file) {
        return new ComparedFile(new ArrayList<>(file.getLines()), file.getEncoding(), file.exists(), file.isBinary(), file.isTooLarge());
    }

    @NotNull
    private static ComparedFile missing() {
        return new ComparedFile(Collections.emptyList(), LineEnding.UNKNOWN, false, false, false);
    }

    @NotNull
    private static ComparedFile withLineEnding(@NotNull ComparedFile file, @Nullable LineEnding lineEnding) {
        if (lineEnding == null || file.getEncoding() != LineEnding.UNKNOWN || file.isBinary()) {
            return file;
        }
        return new ComparedFile(file.getLines(), lineEnding, file.exists(), false, file.isTooLarge());
    }

    @NotNull
    private static ComparedFile asBinary(@NotNull InputStreamSource source) throws IOException {
        return ComparedFile.describe(new InvalidCharacterInfo(), source);
    }
}
