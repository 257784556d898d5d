#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (args: target dir, framework-res.apk).
# 1) unzip the AARs copied by maven-dependency-plugin; their classes.jar go to target/classes
#    (main) or target/test-classes (test), i.e. onto javac/kotlinc/surefire class paths;
# 2) aapt v1: merge app res + all AAR res, R.java for app + every AAR package, resources.ap_;
# 3) write Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
T=$1 FW=$2
B=$(cd "$(dirname "$0")" && pwd)
A=$T/aars GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # $1: main|test  $2: where the classes go
  for aar in "$A/$1"/*.aar; do
    d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

res=(-S "$B/src/main/res") pkgs=()
for d in "$A"/main/*/; do
  if [ -d "$d/res" ]; then
    # aapt v1 rejects a format on a framework attr (<attr format="float" name="android:alpha"/>
    # in constraintlayout 2.x); it is redundant, so drop it.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
      -e 's/<attr (name="android:[^"]*") format="[^"]*"/<attr \1/g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"); fi
done

aapt package -f -m --auto-add-overlay -I "$FW" -M "$B/src/main/AndroidManifest.xml" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$GEN" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ralnevio.facesdk
PROPS
