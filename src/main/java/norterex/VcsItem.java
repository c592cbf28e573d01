package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A credential item that can describe and remove itself; getText may be null.
 */
public interface VcsItem {
   String getVcsName();

   String getName();

   @Nullable
   String getText();

   void unregister();

   CredentialStore getNode();
}
