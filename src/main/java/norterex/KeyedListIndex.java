/*
 * Keeps a two-level index from a TextSource2 to a list per path, held in nested hash maps. Only
 * getOrCreateList with create set adds entries: it makes the inner map and the list on demand.
 * keys, keysFor and listFor only read and never create anything. listFor hands back a copy of the
 * list, while getOrCreateList returns the live list so callers can add to it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class KeyedListIndex {

  private final Map entries = new HashMap();

  public Set keys() {
    return Collections.unmodifiableSet(entries.keySet());
  }

  public Set keysFor(TextSource2 source) {
      Map map = mapFor(source, false);
      if (map == null) {
          return Collections.emptySet();
      } else {
          // Unlike keys(), this returns the inner map's live key set without wrapping it, so later
          // additions show through it.
          return map.keySet();
      }  
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public List listFor(TextSource2 source, UnixPath path) {
      List list = getOrCreateList(source, path, false);
      if (list == null) {
          @NotNull List empty = Collections.emptyList();
          return empty;
      }
      ArrayList copy = new ArrayList(list);
      return copy;
  }

  @Nullable
  private Map mapFor(TextSource2 source, boolean create) {
      Map map = (Map) entries.get(source);
      if (map == null) {
          if (!create) {
              return null;
          }
          map = new HashMap();
          entries.put(source, map);
      }
      return map;
  }

  @Nullable
  final List getOrCreateList(TextSource2 source, UnixPath path, boolean create) {
      Map map = mapFor(source, create);
      if (map == null) {
          // The map can only be null when create is false, because mapFor creates one otherwise.
          Assertions.check(!create);
          return null;
      }
      List list = (List) map.get(path);
      if (list == null) {
          if (!create) {
              return null;
          }
          list = new ArrayList();
          map.put(path, list);
      }
      return list;
  }

}
