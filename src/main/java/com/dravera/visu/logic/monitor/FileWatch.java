/*
 * Holds a snapshot of whether one file existed and its modification time, which the monitor
 * compares with the disk before calling refresh.
 */
package com.dravera.visu.logic.monitor;

import java.io.File;

public final class FileWatch extends MonitoredFile
{
  private long lastModified;
  private boolean present;

  public FileWatch( String aPathToTarget )
  {
    super( aPathToTarget );
    this.present = exists();
    // Stores -1 while the file is absent; the monitor compares times only when the file exists.
    this.lastModified = isPresent() ? getFile().lastModified() : -1;
  }

  public FileWatch( File aTarget )
  {
    super( aTarget );
    this.present = exists();
    this.lastModified = isPresent() ? getFile().lastModified() : -1;
  }

  protected long getLastModified()
  {
    return this.lastModified;
  }

  protected boolean isPresent()
  {
    return this.present;
  }

  protected long readLastModified()
  {
    return getFile().lastModified();
  }

  protected void refresh()
  {
    this.present = exists();
    this.lastModified = isPresent() ? readLastModified() : -1;
  }
}
