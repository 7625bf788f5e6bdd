#!/bin/sh
# Starts the app under Robolectric with the backend stand-in (src/test/java/evnotec/suno/udio/ai/start/StartApp.kt):
# a PNG of each screen reached goes to target/screens/, and the texts on it are printed.
cd "$(dirname "$0")" || exit 1
exec mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
