/*
 * Receives monitor events, called on the monitor's polling thread.
 */
package com.dravera.visu.logic.monitor;

public interface FileMonitorListener
{
  public void onAdded( MonitoredFile aFile );
  public void onRemoved( MonitoredFile aFile );
  public void onChanged( MonitoredFile aFile );
}
