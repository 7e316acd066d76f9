#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (list in target/aar-classpath.txt, in Maven's
# dependency order), puts their classes on the class path (target/classes), and runs
# aapt (v1) over app + library res/ to make R.java files and a resources APK for Robolectric.
set -euo pipefail
bash "$(dirname "$0")/kt-src.sh" "$1"
BASEDIR=$1; APP_PACKAGE=$2; ANDROID_ALL_JAR=$3
FW29=/usr/share/android-framework-res/framework-res.apk   # Debian package android-framework-res
T=$BASEDIR/target
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=(); PKGS=(); i=0
IFS=: read -r -a AARS < "$T/aar-classpath.txt" || true
for aar in "${AARS[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i+1)); d="$T/aars/$(printf %03d $i)-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$T/classes" 2>/dev/null
  done
  if [ -d "$d/res" ]; then
    # aapt2-only spellings that aapt1 rejects, rewritten to what aapt1 reads (same meaning)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    perl "$BASEDIR/tools/inline-macros.pl" "$d/res"
    # aapt1 cannot resolve a forward @id/ reference inside a layout; @+id/ means the same
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
[ -f "$T/fwext/fwext.apk" ] || bash "$BASEDIR/tools/fw-stub.sh" "$ANDROID_ALL_JAR" "$FW29" "$T/fwext"
EXTRA=$(printf "%s\n" "${PKGS[@]}" net.ossrs.yasea | grep -vx "$APP_PACKAGE" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" -S "$BASEDIR/src/main/res" "${RES[@]}" \
  -I "$FW29" -I "$T/fwext/fwext.apk" -J "$T/generated-sources/r" -F "$T/resources.apk" \
  ${EXTRA:+--extra-packages "$EXTRA"} 2>&1 | { grep -vE 'entry count inconsistent|is beyond type entryCount' || true; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res: $i AARs, $((${#RES[@]}/2)) res dirs, R for $APP_PACKAGE${EXTRA:+:$EXTRA}"
