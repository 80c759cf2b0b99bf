#!/bin/bash
# Explodes the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (unzipped into target/classes), compiles all resources with aapt1 into one resource
# apk, generates R.java for the app and for every library package, and writes Robolectric's
# com/android/tools/test_config.properties.
# usage: android-res.sh <basedir> <build-dir> <aapt> <framework-res.apk>
set -euo pipefail
BASE=$1; T=$2; AAPT=${3:-aapt}; FW=${4:-/usr/share/android-framework-res/framework-res.apk}
AARS=$T/aars; X=$T/aar-exploded; GEN=$T/generated-sources/aapt
mkdir -p "$X" "$T/classes" "$GEN"
# AARs in file-name order (groupId.artifactId-version.aar); the app's own res/ comes first on the
# aapt command line, so it overrides any library resource of the same name.
mapfile -t FILES < <(ls "$AARS"/*.aar | sort)
SDIRS=(); declare -A PKGDIRS=()
for f in "${FILES[@]}"; do
  n=$(basename "$f" .aar); d=$X/$n
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # library classes (and any jars in libs/) go straight into target/classes
    mkdir -p "$d/classes"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$d/classes"; fi
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$d/classes"; done
    # mini-jetifier: pre-AndroidX libraries (materialedittext 2.1.4) extend android.support.v7.widget.*;
    # "android/support/v7/widget/" and "androidx/appcompat/widget/" have the same length, so the
    # class-file constant pool stays valid after an in-place byte replacement.
    grep -rlZ --include='*.class' 'android/support/v7/widget/' "$d/classes" | xargs -0 -r \
      perl -pi -e 's#android/support/v7/widget/#androidx/appcompat/widget/#g' || true
    cp -r "$d/classes/." "$T/classes/"
    # aapt1 compatibility fixes for values files written by newer (aapt2-era) tooling
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
    fi
    # framework-res is API 29: resource dirs for API 30+ (values-v31, ...) reference attrs/colors aapt1 cannot
    # know; drop them (at run time Robolectric falls back to the lower-API variants)
    if [ -d "$d/res" ]; then
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
    fi
    # aapt1 needs an id declared before a plain @id/ reference; aapt2 does not: declare on use
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then SDIRS+=(-S "$d/res"); fi
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && PKGDIRS[$pkg]="${PKGDIRS[$pkg]:-} $d"
done
RES=(); [ -d "$BASE/src/main/res" ] && RES=(-S "$BASE/src/main/res")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$GEN" "$T/aapt-symbols"; mkdir -p "$GEN" "$T/aapt-symbols"
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES[@]}" "${SDIRS[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  -J "$GEN" --output-text-symbols "$T/aapt-symbols" -F "$T/resources.ap_"
set +x
# Library R classes: one per library package, holding the symbols of that library's R.txt with the
# app's ids (what the Android Gradle plugin does). Much smaller than aapt's --extra-packages
# (which copies every symbol into every package). An AAR without R.txt whose classes use their R
# gets the app's full symbol list.
APPR=$T/aapt-symbols/R.txt
for pkg in $(printf '%s\n' "${!PKGDIRS[@]}" | sort); do
  rtxts=(); full=0
  for d in ${PKGDIRS[$pkg]}; do
    if [ -s "$d/R.txt" ]; then rtxts+=("$d/R.txt")
    elif [ ! -f "$d/R.txt" ] && grep -rqF --include='*.class' "${pkg//.//}/R\$" "$d/classes"; then full=1; fi
  done
  [ $full = 1 ] && rtxts=("$APPR")
  [ ${#rtxts[@]} = 0 ] && continue
  out=$GEN/${pkg//.//}; mkdir -p "$out"
  awk -v pkg="$pkg" -f "$BASE/build-tools/gen-r.awk" "$APPR" "${rtxts[@]}" > "$out/R.java"
done
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
P
