/*
 * Keeps a snapshot of the regular files directly inside one directory, each wrapped as a FileWatch
 * and keyed by absolute path; the monitor checks it against a fresh listing and then calls refresh
 * to rebuild it.
 */
package com.dravera.visu.logic.monitor;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class DirectoryWatch extends MonitoredFile
{
  /**
   * Keyed by absolute path so contains can match a freshly listed File.
   */
  private final Map<String, FileWatch> entries;

  public DirectoryWatch( String aPathToTarget )
  {
    super( aPathToTarget );
    this.entries = new HashMap<String, FileWatch>();
    reload();
  }

  private void reload()
  {
    this.entries.clear();
    File[] files = listChildFiles();
    // listFiles yields null when the directory is missing
    if( files != null )
    {
      for( File file : files )
      {
      	this.entries.put( file.getAbsolutePath(), new FileWatch( file ) );
      }
    }
  }

  protected Collection<FileWatch> getEntries()
  {
  	return this.entries.values();
  }

  protected boolean contains( File aFile )
  {
    return this.entries.containsKey( aFile.getAbsolutePath() );
  }

  protected File[] listChildFiles()
  {
	  return this.getFile().listFiles( new FileOnlyFilter( this ) );
	}

	protected void refresh()
  {
    reload();
  }
}
