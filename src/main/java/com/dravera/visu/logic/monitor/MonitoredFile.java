/*
 * Base for watched targets, wrapping one File whose absolute path is the key used by the monitor
 * and by directory snapshots.
 */
package com.dravera.visu.logic.monitor;

import java.io.File;

public abstract class MonitoredFile
{
  private final File file;

  protected MonitoredFile( String aPathToTarget )
  {
    this.file = new File( aPathToTarget );
  }

  protected MonitoredFile( File aTarget )
  {
    this.file = aTarget;
  }

  public File getFile()
  {
    return this.file;
  }

  protected String getAbsolutePath()
  {
  	return this.file.getAbsolutePath();
  }

  protected boolean exists()
  {
    return this.file.exists();
  }
}
