/*
 * Stand-in for the Windows help launcher library "Helplauncher" that
 * com.dravera.visu.logic.help.IHelplauncherDLL loads through JNA from the
 * help folder (config key help.location) and that ShowHelp calls to open the
 * product's help file at a help section. The real library drives the Windows
 * HTML Help viewer; that viewer is not available here, so this one checks the
 * file and hands it to xdg-open when present, else only reports it.
 *
 * JNA loads "<install>/<help.location>/Helplauncher" as an absolute path, so
 * the built library must be a file named exactly "Helplauncher" (no "lib",
 * no ".so") in the help folder:
 *
 *   gcc -shared -fPIC -O2 -Wall -o <install>/<help.location>/Helplauncher stubs/help/helplauncher.c
 *
 * Exported: int launchHelpParam(const char *chmFilePath, int option, int topicId)
 * (Java: int launchHelpParam(String, Integer, Integer); a null topicId arrives as 0).
 * Returns 0 when the help was handed on, -1 when the file is missing or unreadable,
 * -2 when the viewer could not be started.
 */
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <sys/types.h>
#include <sys/wait.h>

static int has_xdg_open(void)
{
	const char *path = getenv("PATH");
	char buf[4096];
	const char *p = path;
	while (p != NULL && *p != '\0') {
		const char *end = p;
		while (*end != '\0' && *end != ':')
			end++;
		snprintf(buf, sizeof buf, "%.*s/xdg-open", (int)(end - p), p);
		if (access(buf, X_OK) == 0)
			return 1;
		p = (*end == ':') ? end + 1 : end;
	}
	return 0;
}

int launchHelpParam(const char *chmFilePath, int option, int topicId)
{
	pid_t pid;

	if (chmFilePath == NULL || access(chmFilePath, R_OK) != 0) {
		fprintf(stderr, "helplauncher: help file not found: %s\n",
			chmFilePath != NULL ? chmFilePath : "(null)");
		return -1;
	}
	printf("helplauncher: open %s command=%d section=%d\n", chmFilePath, option, topicId);
	fflush(stdout);
	if (!has_xdg_open())
		return 0;

	/* Double fork so the viewer is never left as a zombie of the backend. */
	pid = fork();
	if (pid < 0)
		return -2;
	if (pid == 0) {
		if (fork() == 0) {
			execlp("xdg-open", "xdg-open", chmFilePath, (char *)NULL);
			_exit(127);
		}
		_exit(0);
	}
	waitpid(pid, NULL, 0);
	return 0;
}
