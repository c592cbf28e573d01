/*
 * Describes how files matching a pattern are compared: with the built-in compare (type 0), with an
 * external diff tool (type 1), or with an external viewer (type 2). The external ToolCommand is
 * created lazily by getExternalCompare. The static factories fill a variable map with paths,
 * encodings and titles, then return a CompareTask that runs the command only when executed.
 * writeTo and readFrom persist pattern, type and command under fixed keys, and readFrom also
 * accepts an older boolean flag.
 */
package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class FileComparator implements Persistable {
  /**
   * Shared variable keys that command parameters refer to: compareExternalFiles fills the six left
   * and right keys, and compareExternalFile fills only fileKey.
   */
  public static final ToolVariable leftFileKey = new ToolVariable("leftFile", FileCompareStrings.getLeftFileLabel());
  public static final ToolVariable rightFileKey = new ToolVariable("rightFile", FileCompareStrings.getRightFileLabel());
  public static final ToolVariable leftEncodingKey = new ToolVariable("leftEncoding", FileCompareStrings.getLeftEncodingLabel());
  public static final ToolVariable rightEncodingKey = new ToolVariable("rightEncoding", FileCompareStrings.getRightEncodingLabel());
  public static final ToolVariable leftTitleKey = new ToolVariable("leftTitle", FileCompareStrings.getLeftTitleLabel());
  public static final ToolVariable rightTitleKey = new ToolVariable("rightTitle", FileCompareStrings.getRightTitleLabel());
  public static final ToolVariable fileKey = new ToolVariable("file", FileCompareStrings.getFileLabel());
  /**
   * Pattern list handed to AnyOfMatcher with ',' as the separator, after PathUtils.normalizeCase;
   * a new comparator starts with "*".
   */
  private String filePattern = "*";
  /**
   * 0 means none (built-in), 1 external diff, 2 external viewer; the field's default of 0 makes a
   * new comparator built-in.
   */
  private int compareType;
  /**
   * May stay null until getExternalCompare creates it or readFrom stores a persisted one.
   */
  private ToolCommand externalCompare;

  /**
   * Wraps an existing command; the type stays 0 unless external is true.
   * FileCompareSettings.readFrom uses this to carry over the older single-command setting.
   */
  public static FileComparator ofExternal(@NotNull ToolCommand command, boolean external) {
    if (command == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      FileComparator comparator = new FileComparator();
      comparator.externalCompare = command;
      if (external) {
        comparator.setExternal();
      }

      return comparator;
    }
  }

  /**
   * The left and right values are written into the caller's map now, while the map is turned into
   * a converter only when the returned task executes.
   */
  public static CompareTask compareExternalFiles(@NotNull FileComparator comparator, @NotNull File leftFile, @NotNull String leftEncoding, @NotNull String leftTitle, @NotNull File rightFile, @NotNull String rightEncoding, @NotNull String rightTitle, @NotNull TaskContext context, @NotNull DialogParent parent, Map variables) {
    if (comparator == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (leftFile == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (leftEncoding == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (leftTitle == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else if (rightFile == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    } else if (rightEncoding == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    } else if (rightTitle == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    } else if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
    } else {
      // Taken before the lambda is built, so a comparator without a command gets an empty
      // ToolCommand stored in it and the task uses that.
      ToolCommand command = comparator.getExternalCompare();
      // Absolute paths are stored, so relative File objects still resolve against the current
      // directory at call time.
      leftFileKey.putValue(leftFile.getAbsolutePath(), variables);
      leftEncodingKey.putValue(leftEncoding, variables);
      leftTitleKey.putValue(leftTitle, variables);
      rightFileKey.putValue(rightFile.getAbsolutePath(), variables);
      rightEncodingKey.putValue(rightEncoding, variables);
      rightTitleKey.putValue(rightTitle, variables);
      return () -> {
        if (parent == null) {
          throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (context == null) {
          throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
          command.execute(CollectionUtils.converterFor(variables), false, "External File Compare", null, (ObjectConsumer)null, parent, context);
        }
      };
    }
  }

  /**
   * Single-file variant for the viewer mode: it builds a fresh map that holds only fileKey, so no
   * caller map is touched.
   */
  public static CompareTask compareExternalFile(@NotNull FileComparator comparator, @NotNull File file, @NotNull TaskContext context, @NotNull DialogParent parent) {
    if (comparator == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (file == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else {
      ToolCommand command = comparator.getExternalCompare();
      HashMap variables = new HashMap();
      fileKey.putValue(file.getAbsolutePath(), variables);
      return () -> {
        if (parent == null) {
          throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (context == null) {
          throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
          command.execute(CollectionUtils.converterFor(variables), false, "External File Compare", null, (ObjectConsumer)null, parent, context);
        }
      };
    }
  }

  /**
   * Lazy creation means writeTo always persists a command object, even for a comparator that never
   * had one set.
   */
  public ToolCommand getExternalCompare() {
    if (this.externalCompare == null) {
      this.externalCompare = new ToolCommand();
    }

    return this.externalCompare;
  }

  /**
   * These checks use the same codes as the setters below; readFrom keeps compareType within 0..2,
   * so exactly one of them is true afterwards.
   */
  public boolean isNone() {
    return this.compareType == 0;
  }

  public boolean isExternal() {
    return this.compareType == 1;
  }

  public boolean isExternalViewer() {
    return this.compareType == 2;
  }

  public void setNone() {
    this.compareType = 0;
  }

  public void setExternal() {
    this.compareType = 1;
  }

  public void setExternalViewer() {
    this.compareType = 2;
  }

  public String getFilePattern() {
    return this.filePattern;
  }

  public void setFilePattern(String filePattern) {
    this.filePattern = filePattern;
  }

  /**
   * Only the pattern's case is normalized here. FileCompareSettings.findComparator normalizes the
   * file name before calling this, so both sides match case-insensitively where normalizeCase
   * folds case.
   */
  public boolean matchesFile(String fileName) {
    return (new AnyOfMatcher(PathUtils.normalizeCase(this.filePattern), ',')).doesMatch(fileName);
  }

  /**
   * The three keys written here are the ones readFrom reads back.
   */
  @Override
  public void writeTo(@NotNull ValueWriter writer) throws DataException {
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      writer.putString("filePattern", this.filePattern);
      writer.putInt("compareType", this.compareType);
      writer.putPersistable("externalFileCompare", this.getExternalCompare());
    }
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.filePattern = reader.getString("filePattern", this.filePattern);
      // A missing key yields -1, which fails the range check below. For example, older data with
      // useExternalCompare=true and no compareType gives -1 and then type 1.
      this.compareType = reader.getInt("compareType", -1);
      // fall back to the older boolean setting if no valid compare type is stored
      if (!MathUtil.inRange(0L, this.compareType, 2L)) {
        // At this point compareType is outside 0..2, so isExternal() is false and the default for
        // a missing boolean is built-in.
        this.compareType = reader.getBoolean("useExternalCompare", this.isExternal()) ? 1 : 0;
      }

      // Replaces any current command with the stored one, possibly null; a null is recreated empty
      // by getExternalCompare when next needed.
      this.externalCompare = (ToolCommand)reader.getPersistable("externalFileCompare", (Persistable)null);
      // A stored command whose command string is null forces the built-in type; when no command is
      // stored at all, the type read above is kept.
      if (this.externalCompare != null && this.externalCompare.getCommand() == null) {
        this.compareType = 0;
      }

    }
  }
}
