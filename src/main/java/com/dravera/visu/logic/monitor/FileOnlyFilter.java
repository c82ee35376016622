/*
 * Limits directory listings to regular files, so subdirectories are never added to a directory
 * snapshot.
 */
package com.dravera.visu.logic.monitor;

import java.io.File;
import java.io.FileFilter;

class FileOnlyFilter implements FileFilter
{
	final DirectoryWatch owner;
	
	FileOnlyFilter( DirectoryWatch anOwner )
	{
		this.owner = anOwner;
	}
	
	@Override
	public boolean accept( File aFile )
  {
    return aFile.isFile();
  }
}
