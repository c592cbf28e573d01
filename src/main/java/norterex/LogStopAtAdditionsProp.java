/*
 * Declares the boolean property log.stopAtAdditions, default true, under which a file's log stops
 * at the commit that added the file; false continues past it to earlier commits touching a file of
 * the same name.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

  final class LogStopAtAdditionsProp extends @QPropDescB( key = "log.stopAtAdditions",
             def = true,
             desc = "Set this system property to `false` to not stop logging a file once NorteRex has encountered an addition of the file." +
                    " This will make NorteRex report additional commits for which a file with the same name has been changed." +
                    " Note however, that these files are usually not related." ) BooleanProperty {}
