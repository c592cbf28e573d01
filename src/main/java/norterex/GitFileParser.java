/*
 * Turns the bytes of an ignore or attributes file into a Section holding one rule per line. parse
 * splits the content into lines, newFile picks the Section class for the type, and addRules fills
 * it with entries from newRule. An IOException from splitting is wrapped by GitException.wrap and
 * rethrown without a throws clause through Lombok's SneakyThrows.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.Nullable;

public class GitFileParser {
  @SneakyThrows
  public static NamedTreeEntry parseIgnore(String name, byte[] content, PathEncoder pathEncoder) {
    try {
      return (NamedTreeEntry) parse(name, content, GitFileType.GIT_IGNORE, pathEncoder);
    } catch (IOException e) {
      throw GitException.wrap(e);
    }
  }

  @SneakyThrows
  public static GitAttributesFile parseAttributes(String name, byte[] content, PathEncoder pathEncoder) {
    try {
      return (GitAttributesFile) parse(name, content, GitFileType.GIT_ATTRIBUTES, pathEncoder);
    } catch (IOException e) {
      throw GitException.wrap(e);
    }
  }

  @Nullable
  static private Section parse(String name, byte[] content, GitFileType type, PathEncoder pathEncoder) throws IOException {
    Section section = newFile(name, type);
    addRules(section, EolUtils.splitLines(content, pathEncoder), type);
    return section;
  }

  /**
   * Each line is trimmed and kept, blank ones included, as one entry in input order; the same
   * section is returned.
   */
  public static Section addRules(Section section, List<String> lines, GitFileType type) {
    for (String line : lines) {
      line = line.trim();
      IgnoreFileBase entry = newRule(type);
      entry.setText(line);
      section.addEntry(entry);
    }
    return section;
  }

  public static Section newFile(String sectionName, GitFileType type) {
    switch (type) {
      case GIT_IGNORE:
        return new NamedTreeEntry(sectionName);

      case GIT_ATTRIBUTES:
        return new GitAttributesFile(sectionName);
    }

    // Any type other than the two handled ends here.
    throw new UnsupportedOperationException();
  }

  private static IgnoreFileBase newRule(GitFileType type) {
    switch (type) {
      case GIT_IGNORE:
        return new GitIgnoreFile();

      case GIT_ATTRIBUTES:
        return new IgnoreEntry();
    }
    throw new UnsupportedOperationException();
  }
}
