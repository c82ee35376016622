/*
 * Polls watched files and directories on a low-priority daemon thread, sleeping one second between
 * passes, and reports additions, removals and modifications to one listener. Watches are kept in a
 * map keyed by absolute path, and all access to the map locks on it, so addWatch and removeWatch
 * can run on other threads while the loop polls. Each pass copies the keys, then handles each
 * entry by its type.
 */
package com.dravera.visu.logic.monitor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.dravera.visu.common.exceptions.ExceptionReporter;

public final class FileMonitor implements Runnable
{
  public static final long POLL_INTERVAL_MS = 1000;

  private final FileMonitorListener listener;
  private final Map<String, MonitoredFile> watched;

  /**
   * Volatile so that a stop() call from another thread is seen by the polling loop, which ends
   * after its current pass and sleep.
   */
  private volatile boolean running;

  private Thread thread;

  public FileMonitor( FileMonitorListener aListener )
  {
    this.running = true;
    this.listener = aListener;
    this.watched = new HashMap<String, MonitoredFile>();
  }

  public void start()
  {
    if( this.thread == null )
    {
    	this.thread = new Thread( this );
    	this.thread.setPriority( Thread.MIN_PRIORITY );
    	this.thread.setDaemon( true );
    	this.thread.setName( "File Monitor" );
    }
    this.thread.start();
  }

  public void stop()
  {
    running = false;
  }

  public void addWatch( MonitoredFile aFile )
  {
 	  synchronized( this.watched )
 	  {
	 		// A second watch with the same absolute path is ignored and the first one stays.
	 		if( !this.watched.containsKey( aFile.getAbsolutePath() ) )
	 		{
	 			this.watched.put( aFile.getAbsolutePath(), aFile );
	 		}
	}
  }

  public void removeWatch( MonitoredFile aFile )
  {
 	  synchronized( this.watched )
 	  {
		  if( this.watched.containsKey( aFile.getAbsolutePath() ) )
		  {
		  	this.watched.remove( aFile.getAbsolutePath() );
		  }
	 }
  }

  private void processFile( FileWatch aFile )
  {
    // The checks run in order, so at most one event fires per file per pass; a file that exists
    // while isPresent() is false is reported only as added.
    if( aFile.exists() && !aFile.isPresent() )
    {
      listener.onAdded( aFile );
    }
    else if( !aFile.exists() && aFile.isPresent() )
    {
      listener.onRemoved( aFile );
    }
    else if( aFile.exists() && aFile.getLastModified() < aFile.readLastModified() )
    {
      listener.onChanged( aFile );
    }
    // Runs after every check, so the next pass compares against the state seen now.
    aFile.refresh();
  }

  private void processDirectory( DirectoryWatch aDirectory )
  {
    if( aDirectory.exists() )
    {
      for( FileWatch file : aDirectory.getEntries() )
      {
        processFile( file );
      }
      File[] children = aDirectory.listChildFiles();
      // A null listing is treated as an empty one.
      for( File file : children != null ? children : new File[0] )
      {
        // Untracked children are reported as new FileWatch objects but are not put into the
        // watched map.
        if( !aDirectory.contains( file ) )
        {
          listener.onAdded( new FileWatch( file ) );
        }
      }
    }
    aDirectory.refresh();
  }

  @Override
  public synchronized void run()
  {
    while( running )
    {
      Object[] names;
      synchronized( this.watched )
      {
        // Copying the keys lets the map change during a pass without a
        // ConcurrentModificationException.
        names = this.watched.keySet().toArray();
      }
      for( Object name : names )
      {
				MonitoredFile file;
        synchronized( this.watched )
        {
        	file = this.watched.get( name );
				}
	      // Null when the watch was removed after the keys were copied.
	      if( file != null )
  	    {
		      if( file instanceof FileWatch )
		      {
		      	processFile( ( FileWatch )file );
		      }
		      if( file instanceof DirectoryWatch )
		      {
		        processDirectory( ( DirectoryWatch )file );
					}
      	}
      }
      try
      {
        Thread.sleep( POLL_INTERVAL_MS );
      }
      catch( InterruptedException aException )
      {
        // An interrupt is reported and polling goes on; the loop ends only after stop().
        ExceptionReporter.reportException( aException );
      }
    }
  }
}
