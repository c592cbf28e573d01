/*
 * Keeps NamedTreeEntry sections in insertion order, and getFiles returns the live list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class NamedTreeEntryList extends AttributeSource {
  private final List entries = new ArrayList();

  @Override
  public List getFiles() {
    return entries;
  }

  @Override
  public void addFile(Section section) {
    // Each new name must pass isAncestor against the last added name; the cast is safe because
    // castEntry admits only NamedTreeEntry.
    Diagnostics.assertTrue(entries.size() == 0 || PathUtils3.isAncestor(section.getName(), ((NamedTreeEntry)entries.get(entries.size() - 1)).getName(), true));
    NamedTreeEntry entry = castEntry(section);
    entries.add(entry);
  }

  private NamedTreeEntry castEntry(Section section) {
    if (! (section instanceof NamedTreeEntry))
      throw new IllegalArgumentException("Bad argument type");

    return (NamedTreeEntry)section;
  }
}
