#!/usr/bin/env bash
# Runs the app here: the game server stand-in and the app's launcher under Robolectric (the test
# host, src/test/java/cn/net/fendario/xrbridge/host), driven by commands, one a line, from the
# file SCRIPT or else from standard input; the screen is printed after each command.
#   bash run.sh [SCRIPT]
# Commands: tap ID | type ID TEXT | item ID N | long ID [N] | check ID | back | wait [S] | show |
#           start CLASS [key=value ...] | call XRBridge.METHOD ARGS | swipe ID left|right |
#           expire (the game server stand-in ends every session)      (# starts a comment)
set -euo pipefail
script=""
if [ $# -gt 0 ]; then
  script=$(readlink -f "$1")
  [ -f "$script" ] || { echo "no script $1" >&2; exit 2; }
fi
cd "$(dirname "$(readlink -f "$0")")"
mark=target/test-classes/cn/net/fendario/xrbridge/host/RunApp.class
if [ ! -f "$mark" ] || [ -n "$(find pom.xml build src stubs -newer "$mark" -type f -print -quit)" ]; then
  mvn -q -B test-compile >&2
fi
cp=target/test-classpath.txt
if [ ! -s "$cp" ] || [ pom.xml -nt "$cp" ]; then
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$cp" >&2
fi
props=(-Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native)
if [ -n "$script" ]; then
  props+=(-Dxrbridge.script="$script")
fi
exec java "${props[@]}" -cp "target/test-classes:target/classes:$(cat "$cp")" \
  org.junit.runner.JUnitCore cn.net.fendario.xrbridge.host.RunApp
