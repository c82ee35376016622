#!/usr/bin/env bash
# Builds the help launcher stand-in (helplauncher.c) into the help folder, under the exact file
# name that IHelplauncherDLL loads: <install>/<help.location>/Helplauncher.
set -euo pipefail
cd "$(dirname "$0")/../.."
gcc -shared -fPIC -O2 -Wall -o runtime/help/Helplauncher stubs/help/helplauncher.c
