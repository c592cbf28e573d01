package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Named registry of credential entries with separate file and directory entries; the getters
 * return null for unknown names.
 */
public interface EntryRegistry extends Persistable, HostCredentialStore, SshContextProvider {
   @Nullable
   SvnPasswordCredential getEntry(String pName);

   void addEntry(SvnPasswordCredential pEntry);

   void removeEntry(String pName);

   @Nullable
   PrivateKeyCredentials getFileEntry(String pName);

   void addFileEntry(PrivateKeyCredentials pEntry);

   void removeFileEntry(String pName);

   @Nullable
   CertificateCredentials getDirEntry(String pName);

   void addDirEntry(CertificateCredentials pEntry);

   void removeDirEntry(String pName);

   List findEntriesFor(PathPrefixMap pPaths);

   void clear();
}
