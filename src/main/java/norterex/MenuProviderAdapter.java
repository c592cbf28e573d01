/*
 * Adapts a MenuFiller to AbstractMenuHandler by passing the builder from buildMenu straight to the
 * filler's fillMenu.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MenuProviderAdapter extends AbstractMenuHandler {
   
   final MenuFiller provider;
   
   MenuProviderAdapter(MenuFiller provider) {
      this.provider = provider;
   }
   
   @Override
   protected void buildMenu(@NotNull MenuBuilder menuBuilder) {
      provider.fillMenu(menuBuilder);
   }
}
