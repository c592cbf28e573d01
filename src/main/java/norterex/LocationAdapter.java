/*
 * Exposes the search state and search limit of a SettingsHolder's actions as a
 * SearchStateProvider. Each call asks the holder for its actions anew, so later changes are seen.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
	Adapts a {@link SettingsHolder} to a {@link SearchStateProvider}.
**/
public final class LocationAdapter
  implements SearchStateProvider {

	public LocationAdapter(
	  @NotNull SettingsHolder holder) {
		this.holder = holder; }

	@Override
	public SearchReplaceState getSearchState() {
		return holder.getActions().getSearchState(); }

	@Override
	public int getSearchLimit() {
		return holder.getActions().getSearchLimit(); }

	private final	SettingsHolder		holder;
}
