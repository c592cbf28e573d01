package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/*package*/ final class ForActiveLogProperty extends @QPropDescB( key = "background.periodicalRefresh.forActiveLog",
			 def = false,
			 needsRestart = false,
			 desc = "Set to `true` in addition to system property `background.periodicalRefresh.delay` " +
					"to have the Log refreshed periodically, too" ) BooleanProperty
{
}
