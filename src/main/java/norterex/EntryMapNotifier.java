/*
 * On each change event, maps every branch in the commit table to its ahead and behind counts and
 * hands the map to the graph as its ref filter.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EntryMapNotifier implements DateChangeListener {
    final LogView4 source;
    final GitLogGraph mapReceiver;
    EntryMapNotifier(LogView4 source, GitLogGraph mapReceiver) {
        this.source = source;
        this.mapReceiver = mapReceiver;
    }

    public void publishEntries(EntryEvent event) {
        // Rebuilt for each event, so the filter reflects only the current branches; a branch
        // listed twice keeps its later counts.
        Map map = new HashMap();
        for(Object obj : source.commitTable.getBranches()) {
            RefItem item = (RefItem) obj;
            map.put(item.getBranch(),
                new BlockSplit(item.getAheadCount(), item.getBehindCount()));
        }
        mapReceiver.setRefFilter(map);
    }

    @Override
    public void notifyChanged(Object evt) {
        publishEntries((EntryEvent) evt);
    }
}
