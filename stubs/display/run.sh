#!/usr/bin/env bash
# Starts the display stand-in (stubs/display) on a plain JVM; Maven runs it (README: exec:exec@display)
# with the build folder, the class path and the flags. It runs from a copy of the compiled classes,
# so that builds of the app meanwhile do not change them under it.
set -euo pipefail
target=$1 classpath=$2 flags=${3:-}
rm -rf "$target/display-classes"
cp -r "$target/classes" "$target/display-classes"
# shellcheck disable=SC2086 # the flags are one string of words
exec java -Djava.awt.headless=true -cp "$target/display-classes:$classpath" com.evrebex.maxhub.display.Display $flags
