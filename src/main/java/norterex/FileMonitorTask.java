/*
 * Logs every recorded FileEvent under a banner line, one line per event. Each line holds the time
 * as HH:mm:ss.SSS, the event type, the source name padded with spaces to 10 characters, and the
 * path, joined by " - ". Events come from FileEvent.getAll(), and each is cast to FileEvent.
 */
package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class FileMonitorTask extends UiAction {

  private static final Logger2 log = LoggerFactory.getLogger("sc.file.monitor");
  private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");


  @Override
  protected void executeAction() {
    final List events = FileEvent.getAll();
    log.info(" ========================================== File Monitor Events "
                 + "========================================== ");
    for (final Object event1 : events) {
      final FileEvent event = (FileEvent)event1;
      log.info(timeFormat.format(event.getTimestamp()) + " - " + event.getType()
          + " - " + TextUtils.padEnd(event.getSource().getName(), 10, ' ')
          + " - " + event.getPath());
    }
  }

}
