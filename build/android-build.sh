#!/usr/bin/env bash
# Build steps Maven has no plugin for (run by maven-antrun-plugin before compile):
# the classes of the AARs onto the class path, the resource table pinned to the ids of
# the first commit's R.java (with the assets of src/main/assets), and the engine stand-in's
# native library.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/native"
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  mark="$T/aars/$(basename "$aar").done"
  [ -e "$mark" ] && continue
  tmp=$(mktemp -d)
  (cd "$tmp" && jar xf "$OLDPWD/$aar" classes.jar 2>/dev/null || true)
  if [ -f "$tmp/classes.jar" ]; then (cd "$T/classes" && jar xf "$tmp/classes.jar"); fi
  rm -rf "$tmp"; touch "$mark"
done
awk '/public static final class/ {c=$5} /public static final int [A-Za-z0-9_]+=0x/ {split($0,a,"int "); split(a[2],b,"="); v=b[2]; sub(";.*","",v); print "cn.net.fendario.xrbridge:" c "/" b[1] " = " v}' \
  src/main/java/cn/net/fendario/xrbridge/R.java > "$T/stable-ids.txt"
rm -f "$T/res.zip"
aapt2 compile --dir src/main/res -o "$T/res.zip"
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt2 link -o "$T/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids "$T/stable-ids.txt" "${assets[@]}" "$T/res.zip"
if [ -f stubs/native/cocos2dcpp.c ]; then
  JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libcocos2dcpp.so" stubs/native/cocos2dcpp.c
fi
