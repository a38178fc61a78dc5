#!/usr/bin/env bash
# Runs inside `mvn` (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin copied every AAR to target/aar/<scope>/<groupId>.<artifactId>.aar.
#   1. unpacks each AAR to target/aar/<scope>/<groupId>.<artifactId>/
#   2. unzips the AARs' classes.jar (+ libs/*.jar) into target/classes
#      (test-scope AARs, e.g. androidx.test:monitor, into target/test-classes)
#   3. runs Debian's aapt: R.java for the app package and every AAR package,
#      and the compiled resource package target/resources.ap_
#   4. writes com/android/tools/test_config.properties for Robolectric
# Needs: bash, unzip, aapt, android-framework-res (apt-get install aapt android-framework-res unzip)
set -euo pipefail

T=$1          # ${project.build.directory}
B=$2          # ${project.basedir}
APP_PKG=$3    # application package (manifest package)
FW_RES=$4     # framework-res.apk given to aapt -I

MANIFEST=$B/src/main/AndroidManifest.xml
AAR=$T/aar
GEN=$T/generated-sources/r
AP=$T/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW_RES" ] || { echo "$FW_RES not found: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/test-classes" "$GEN"

# 1 + 2: unpack AARs and their classes
shopt -s nullglob
for f in "$AAR"/*/*.aar; do
  d=${f%.aar}
  scope=$(basename "$(dirname "$f")")
  rm -rf "$d" && mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  if [ "$scope" = test ]; then out=$T/test-classes; else out=$T/classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # exit code 11 = nothing to extract (support-v4 is an umbrella AAR with an empty classes.jar)
    unzip -q -o "$j" -d "$out" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]
  done
done

# 3: aapt. -S order = overlay priority: the app's res first, then each library.
S_ARGS=(-S "$B/src/main/res")
A_ARGS=()
[ -d "$B/src/main/assets" ] && A_ARGS=(-A "$B/src/main/assets")
PKGS=()
for d in "$AAR"/compile/*/ "$AAR"/runtime/*/; do
  [ -d "$d/res" ] && S_ARGS+=(-S "${d%/}/res")
  [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && A_ARGS+=(-A "${d%/}/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && PKGS+=("$p")
done
# com.keyboard.resources: the keyboard theme's styleables, read by background/ThemeAttributes through that R
PKGS+=(com.keyboard.resources)
# dedupe: animated-vector-drawable and support-vector-drawable share android.support.graphics.drawable
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${S_ARGS[@]}" \
  "${A_ARGS[@]}" \
  -I "$FW_RES" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$AP"

# 4: where Robolectric (4.18.1 DefaultManifestFactory) finds manifest, resources and package
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$AP
android_custom_package=$APP_PKG
EOF
echo "android-prep: R for $APP_PKG + $(echo "$EXTRA" | tr : '\n' | wc -l) library packages, R.java in $GEN, resources in $AP"

