package norterex;

import java.util.Iterator;
import java.util.Set;

/**
 * One SVN credential node plus the file and directory entries it uses, removable as a unit.
 */
class SvnItem implements VcsItem {
   final String name;
   final StringBuilder text;
   final SvnPasswordCredential node;
   final Set fileEntries;
   final FileSet fileEntryIndex;
   final Set dirEntries;
   final FileSet dirEntryIndex;
   final CredentialsXmlStore owner;

   SvnItem(CredentialsXmlStore pOwner, String pName, StringBuilder pText, SvnPasswordCredential pNode, Set pFileEntries, FileSet pFileEntryIndex, Set pDirEntries, FileSet pDirEntryIndex) {
      this.owner = pOwner;
      this.name = pName;
      this.text = pText;
      this.node = pNode;
      this.fileEntries = pFileEntries;
      this.fileEntryIndex = pFileEntryIndex;
      this.dirEntries = pDirEntries;
      this.dirEntryIndex = pDirEntryIndex;
   }

   public String getVcsName() {
      return "SVN";
   }

   public String getName() {
      return this.name;
   }

   public String getText() {
      return this.text.toString();
   }

   public void unregister() {
      // Locked on the owner so removal does not interleave with other changes to its maps.
      synchronized (this.owner) {
         this.owner.svnRepositoryCredentials.remove(this.node);
         // entries are only dropped when this node is their sole user
         PrivateKeyCredentials fileEntry;
         Set set;
         Iterator iterator = this.fileEntries.iterator();

         while (iterator.hasNext()) {
            fileEntry = (PrivateKeyCredentials) iterator.next();
            // The index maps an entry to every node that uses it; the entry is removed only if
            // this node is its sole user.
            set = this.fileEntryIndex.get(fileEntry);
            // Assumes every entry has an index set; a missing one would cause a
            // NullPointerException.
            if (set.size() == 1 && set.iterator().next() == this.node) {
               this.owner.svnSslClientCertificates.remove(fileEntry);
            }
         }

         CertificateCredentials dirEntry;
         for (iterator = this.dirEntries.iterator(); iterator.hasNext(); ) {
            dirEntry = (CertificateCredentials) iterator.next();
            // Same single-user rule for directory entries, which go into svnSslFingerprints.
            set = this.dirEntryIndex.get(dirEntry);
            if (set.size() == 1 && set.iterator().next() == this.node) {
               this.owner.svnSslFingerprints.remove(dirEntry);
            }
         }

      }
   }

   public CredentialStore getNode() {
      return this.node.getPassword();
   }
}
