package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

/*package*/ final class PeriodicalRefreshDelayProperty extends @QPropDescI(
	key = "background.periodicalRefresh.delay",
	def = 0,
	desc = "NorteRex will automatically refresh the currently open " +
		   "repository if necessary, based on file monitoring events. If file monitoring does not work, " +
		   "it may be helpful to refresh based on periodical events. Here you can specify the " +
		   "delay\\/frequency in seconds for such events (`0` means off)." ) IntProperty
{
}
