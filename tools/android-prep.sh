#!/usr/bin/env bash
# Android steps of the Maven build, run by exec-maven-plugin in generate-sources
# after maven-dependency-plugin has copied the AARs and apklibs: those of scope
# compile/provided to $target/aar-files/main/, all (test scope too) to $target/aar-files/test/.
#  1. unzips each to $target/aars/<groupId.artifactId-version>/;
#  2. puts an AAR's classes.jar and libs/*.jar into $target/classes (test-only AARs:
#     $target/test-classes), since Maven puts no AAR on a class path; copies an
#     apklib's src/ (it ships sources) to $target/generated-sources/apklib;
#  3. runs aapt once: R.java for the app package and, via --extra-packages, for each
#     AAR package whose R.txt is not empty (into $target/generated-sources/aapt), and
#     the binary resource apk $target/android/resources.ap_ that Robolectric loads
#     (named in com/android/tools/test_config.properties).
# Needs Debian's packages aapt and android-framework-res.
set -euo pipefail
basedir=${1:?basedir}
target=${2:?build directory}
# optional: glob patterns (space-separated) of AAR file names whose res/ is left out of aapt
# (their R class is still made, from the resources of the same names in the other AARs),
# e.g. 'androidx.*' where androidx 1.0.0 AARs meet their twins from the support library 28.0.0
read -r -a skip_res <<< "${3:-}"
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$aapt" >/dev/null || { echo "android-prep: '$aapt' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-prep: $framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

aars=$target/aars
gen=$target/generated-sources/aapt
apklib_src=$target/generated-sources/apklib
apk=$target/android/resources.ap_
rm -rf "$aars" "$gen" "$apklib_src"
mkdir -p "$aars" "$gen" "$apklib_src" "$target/classes" "$target/test-classes" "$(dirname "$apk")"

res=(-S "$basedir/src/main/res")
# the run-time package com.lanritro.driver gets an R too: its activities use R without an import
extra=(com.lanritro.driver)
add_lib() { # $1 = the .aar or .apklib file, $2 = where its classes go
  local a=$1 into=$2 d j pkg
  d=$aars/$(basename "$a")
  [ -d "$d" ] && return 0
  unzip -qo "$a" -d "$d"
  if [ -d "$d/src" ]; then cp -r "$d/src/." "$apklib_src/"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # exit 11: nothing but META-INF in it (support-v4's own classes.jar is empty)
    if [ -f "$j" ]; then unzip -qo "$j" -d "$into" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  local skip=0 p
  for p in ${skip_res[@]+"${skip_res[@]}"}; do if [[ $(basename "$a") == $p ]]; then skip=1; fi; done
  if [ $skip = 0 ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  # its own R class is needed when R.txt names any resource (an apklib has no R.txt)
  if { [ -s "$d/R.txt" ] || [[ $a == *.apklib ]]; } && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ]; then extra+=("$pkg"); fi
  fi
  return 0
}
for a in "$target"/aar-files/main/*; do if [ -f "$a" ]; then add_lib "$a" "$target/classes"; fi; done
for a in "$target"/aar-files/test/*; do if [ -f "$a" ]; then add_lib "$a" "$target/test-classes"; fi; done

args=(package -f -m --auto-add-overlay -M "$basedir/src/main/AndroidManifest.xml" "${res[@]}"
      -I "$framework" -J "$gen" -F "$apk")
if [ -d "$basedir/src/main/assets" ]; then args+=(-A "$basedir/src/main/assets"); fi
if [ ${#extra[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)")
fi
"$aapt" "${args[@]}"
