package com.dravera.visu.logic.help;

import com.dravera.visu.common.constants.ConfigFileConstants;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;

/**
 * Access the Helplauncher.DLL to display the Basis-HTML Help
 */
public interface IHelplauncherDLL extends Library {

	/* All commands used by HTML-Help-Viewer */
	/** Display help by topic */
	int HH_DISPLAY_TOPIC = 0x0000;
	/** Display help finder */
	int HH_HELP_FINDER = HH_DISPLAY_TOPIC;
	/** Show the TOC of the help-file */
	int HH_DISPLAY_TOC = 0x0001;
	/** Show the Index */
	int HH_DISPLAY_INDEX = 0x0002;
	/** Show the Search view */
	int HH_DISPLAY_SEARCH = 0x0003;
	/** Set the window type */
	int HH_SET_WIN_TYPE = 0x0004;
	/** Get the window type */
	int HH_GET_WIN_TYPE = 0x0005;
	/** Get the window handle */
	int HH_GET_WIN_HANDLE = 0x0006;
	/** Enum filtered information types */
	int HH_ENUM_INFO_TYPE = 0x0007;
	/** Set an info-type to Build */
	int HH_SET_INFO_TYPE = 0x0008;
	/** Sync the help file with TOC */
	int HH_SYNC = 0x0009;
	/** Reserved 1 */
	int HH_RESERVED1 = 0x000A;
	/** Reserved 2 */
	int HH_RESERVED2 = 0x000B;
	/** Reserved 3 */
	int HH_RESERVED3 = 0x000C;
	/** Lookup by Keyword */
	int HH_KEYWORD_LOOKUP = 0x000D;
	/** Pop Up a Help Topic */
	int HH_DISPLAY_TEXT_POPUP = 0x000E;
	/** Display Topic */
	int HH_HELP_CONTEXT = 0x000F;
	/** Context Window Help */
	int HH_TP_HELP_CONTEXTMENU = 0x0010;
	/** System Window Help */
	int HH_TP_HELP_WM_HELP = 0x0011;
	/** Closes all Help Windows */
	int HH_CLOSE_ALL = 0x0012;
	/** Allows access to ALinks through Help API */
	int HH_ALINK_LOOKUP = 0x0013;
	/** Returns the last error that occurred in HtmlHelp */
	int HH_GET_LAST_ERROR = 0x0014;
	/** Displays your ID Keywords, used by VB sample */
	int HH_ENUM_CATEGORY = 0x0015;
	/** Displays your ID Keywords, used by VB sample */
	int HH_ENUM_CATEGORY_IT = 0x0016;
	/** Resets the search filter */
	int HH_RESET_IT_FILTER = 0x0017;
	/** Inclusive search filter */
	int HH_SET_INCLUSIVE_FILTER = 0x0018;
	/** Exclusive search filter */
	int HH_SET_EXCLUSIVE_FILTER = 0x0019;
	/** For authors to initialize the help engine and lock their .chm file */
	int HH_INITIALIZE = 0x001C;
	/** Uninitialize the help engine and close their .chm file */
	int HH_UNINITIALIZE = 0x001D;
	/** Translates html-help specific messages when running without viewer, used by itss.dll */
	int HH_PRETRANSLATEMESSAGE = 0x00fd;
	int HH_SET_GLOBAL_PROPERTY = 0x00fc;

	IHelplauncherDLL INSTANCE = Native
			.loadLibrary(ConfigFileConstants.getHelpLocation() + File.separator + "Helplauncher", IHelplauncherDLL.class);

	/**
	 * Launch the Helpviewer
	 *
	 * @param chmFilePath
	 *            The Path to the CHM-File (contains html-files)
	 * @param option
	 *            Specifies what shall be display
	 * @param topicId
	 *            The ID of the Topic which shall be displayed, this can be null!
	 * @return The result code of the native call
	 */
	int launchHelpParam(String chmFilePath, Integer option, Integer topicId);
}
