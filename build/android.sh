#!/usr/bin/env bash
# The Android build steps Maven has no plugin for here: unpacks each aar's classes onto the
# classpath, runs Debian's aapt for the resource APK and every R.java, writes the config Robolectric
# reads, and builds libquasatro-native from src/main/cpp with g++.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/native/obj" \
  "$T/test-classes/com/android/tools" "$T/assets"

unpack() {  # unpack() aar-file classes-dir
  local d=$T/aar/$(basename "$1" .aar)
  if [ ! -f "$d/.done" ] || [ "$1" -nt "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qqo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    touch "$d/.done"
  fi
}
res=() pkgs=()
for a in "$T"/aars/*.aar; do
  unpack "$a" "$T/classes"
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$T"/test-aars/*.aar; do unpack "$a" "$T/test-aar-classes"; done

# Assets: the project's own, plus build/assets.sh if present (copies of fonts the machine has).
[ -d "$B/src/main/assets" ] && cp -r "$B/src/main/assets/." "$T/assets/"
[ -f "$B/build/assets.sh" ] && bash "$B/build/assets.sh" "$T/assets"

pkgs+=(quasatro)
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" \
  "${res[@]}" -A "$T/assets" -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.velritia.eraser.tool
CFG

# Native library.
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
objs=() pids=()
for c in "$B"/src/main/cpp/*.cpp; do
  [ -f "$c" ] || continue
  o=$T/native/obj/$(basename "$c" .cpp).o
  objs+=("$o")
  if [ ! -f "$o" ] || [ "$c" -nt "$o" ] || [ -n "$(find "$B/src/main/cpp" -name '*.h' -newer "$o")" ]; then
    echo "g++ $(basename "$c")"
    g++ -std=c++17 -O2 -fPIC -Wall -I"$JH/include" -I"$JH/include/linux" -c "$c" -o "$o" &
    pids+=($!)
  fi
done
for p in "${pids[@]}"; do wait "$p"; done
if [ ${#objs[@]} -gt 0 ]; then
  g++ -shared -o "$T/native/libquasatro-native.so" "${objs[@]}" -lpthread
fi
