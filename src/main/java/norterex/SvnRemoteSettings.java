/*
 * Stores per-remote Subversion settings in the repository's config file through JGit's
 * FileBasedConfig: the repository root URL, the UUID, and the highest branch and tag revisions.
 * Every value lives under the remote section name, with the repository key's string as subsection.
 * Reads see only what load brought in or what setters changed, and setters change memory until
 * save writes the file.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;

public class SvnRemoteSettings
{
   private final VcsType repositoryKey;
   private final FileBasedConfig config;
   private final String sectionName;

   public SvnRemoteSettings(GitSvnRepository repository, VcsType repositoryKey)
   {
      File configLocation = repository.getLayout().getConfigFile();
      config = new FileBasedConfig(configLocation, repository.getRepository().getFS());
      this.repositoryKey = repositoryKey;
      sectionName = repository.getRemotes().getRemoteSectionName();
   }

   public SvnUrl getReposRoot()
   {
      String location = getString("reposRoot");
      // Null when reposRoot is unset; otherwise the stored text is parsed as an encoded URL.
      if(location == null)
         return null;

      return SvnUrl.parseEncoded(location);
   }

   public void setReposRoot(SvnUrl urlInfo)
   {
      setString("reposRoot", urlInfo.toString());
   }

   public String getUuid()
   {
      return getString("uuid");
   }

   public void setUuid(String uuid)
   {
      setString("uuid", uuid);
   }

   /**
    * Returns -1 when the key is absent or cannot be read as a number.
    */
   public long getBranchesMaxRev()
   {
      return getLongOrDefault("branches-maxRev", -1L);
   }

   public void setBranchesMaxRev(long revision)
   {
      setLong("branches-maxRev", revision);
   }

   public long getTagsMaxRev()
   {
      return getLongOrDefault("tags-maxRev", -1L);
   }

   public void setTagsMaxRev(long revision)
   {
      setLong("tags-maxRev", revision);
   }

   public void setLong(String key, long value)
   {
      config.setLong(sectionName, repositoryKey.toString(), key, value);
   }

   public long getLongOrDefault(String key, long defaultValue)
   {
      long value = readLong(sectionName, repositoryKey.toString(), key, defaultValue);
      return value;
   }

   public void setString(String key, String value)
   {
      config.setString(sectionName, repositoryKey.toString(), key, value);
   }

   public String getString(String key)
   {
      String value = readString(sectionName, repositoryKey.toString(), key);
      return value;
   }

   /**
    * Any exception from parsing, such as a value that is not a number, is swallowed and the
    * default is returned.
    */
   public long readLong(String section, String repositoryKey, String key, long defaultValue)
   {
      try
      {
         return config.getLong(section, repositoryKey, key, defaultValue);
      } catch(Exception e)
      {
         return defaultValue;
      }
   }

   public String readString(String section, String repositoryKey, String name)
   {
      return config.getString(section, repositoryKey, name);
   }

   /**
    * Removes the whole subsection in memory only; the file changes when save follows.
    */
   public void unsetSection(String section, String subsection)
   {
      config.unsetSection(section, subsection);
   }

   public void load() throws IOException, ConfigInvalidException
   {
      config.load();
   }

   @SneakyThrows
   public void save()
   {
      try
      {
         config.save();
      } catch(IOException e)
      {
         throw GitException.wrap(e);
      }
   }
}
