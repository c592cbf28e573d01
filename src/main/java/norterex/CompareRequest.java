/*
 * Holds the inputs for a three-way compare: a changeset, the left, right and base files, each
 * paired with its display label, and an output file. Every field is set once in the constructor
 * and only read back through the getters, so a request cannot change after it is built.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class CompareRequest {

    private final Changeset repository;

    private final File leftFile;
    private final String leftLabel;

    private final File rightFile;
    private final String rightLabel;

    private final File baseFile;
    private final String baseLabel;

    private final File outputFile;

    /**
     * Stores each argument as given; the pairing of a file with its label depends on argument
     * order.
     */
    public CompareRequest(
            @NotNull Changeset repository,
            @NotNull File leftFile, @NotNull String leftLabel,
            @NotNull File rightFile, @NotNull String rightLabel,
            @NotNull File baseFile, @NotNull String baseLabel,
            File outputFile) {
        this.repository = repository;
        this.leftFile = leftFile;
        this.leftLabel = leftLabel;
        this.rightFile = rightFile;
        this.rightLabel = rightLabel;
        this.baseFile = baseFile;
        this.baseLabel = baseLabel;
        this.outputFile = outputFile;
    }

    public Changeset getRepository() {
        return repository;
    }

    public File getLeftFile() {
        return leftFile;
    }

    public String getLeftLabel() {
        return leftLabel;
    }

    public File getRightFile() {
        return rightFile;
    }

    public String getRightLabel() {
        return rightLabel;
    }

    public File getBaseFile() {
        return baseFile;
    }

    public String getBaseLabel() {
        return baseLabel;
    }

    public File getOutputFile() {
        return outputFile;
    }
}
