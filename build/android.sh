#!/usr/bin/env bash
# Makes what Maven cannot: prepares the AARs' resources, links R with aapt, puts the AARs'
# classes on the class path, writes Robolectric's test config and builds the JNI stand-ins.
# Called by the pom in generate-sources with the build directory.
set -euo pipefail
T=$1
LINK_JAR=$T/link/android-all-14.jar
rm -rf $T/generated-sources/r
mkdir -p $T/aar-res $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/native
res_args=() packages=()
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
for aar in $T/aars/*/; do
  name=$(basename "$aar")
  dest=$T/classes
  case "$name" in monitor-*|espresso-*) dest=$T/test-classes ;; esac
  [ -f "$aar/classes.jar" ] && [ ! -e "$aar/.unzipped" ] && unzip -qo "$aar/classes.jar" -d "$dest" && touch "$aar/.unzipped"
  [ "$dest" = $T/test-classes ] && continue
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    [ -d "$T/aar-res/$name" ] || python3 build/prepare-aar-res.py "$aar/res" "$T/aar-res/$name"
    res_args+=(-S "$T/aar-res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$LINK_JAR" "${assets[@]}" -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(readlink -f $T/app.ap_)
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=Ali.Xanite.green
PROPS
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O1 -I"$JDK/include" -I"$JDK/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
done
