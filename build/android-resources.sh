#!/bin/sh
# Puts the classes of each AAR on the class path, and compiles the app's resources with those of
# the AARs by Debian's aapt: the R classes into target/generated-sources/r, the resource package
# into target/app.ap_, and the test_config.properties by which Robolectric finds them.
set -e
base=$(pwd)
t=${1:-$base/target}
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/generated-sources/r" "$t/classes/com/android/tools"
packages="com.privora.acessobio_android:io.unico.liveness.sdk"
overlays=""
for f in "$t"/aar/*.aar; do
  name=$(basename "$f" .aar)
  unzip -qo -p "$f" classes.jar > "$t/aar/$name.jar"
  # constraintlayout's resources fail in this aapt.
  case "$name" in constraintlayout*) continue ;; esac
  if unzip -l "$f" 'res/*' >/dev/null 2>&1; then
    mkdir -p "$t/aar-res/$name"
    unzip -qo "$f" 'res/*' AndroidManifest.xml -d "$t/aar-res/$name"
    # This aapt rejects <id name="x"/> in a values file; it takes <item type="id" name="x"/>.
    find "$t/aar-res/$name/res" -path '*/values*/*.xml' -exec \
      sed -i 's/<id \(name="[^"]*"\)[[:space:]]*\/>/<item type="id" \1\/>/g' {} +
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar-res/$name/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
    overlays="$overlays -S $t/aar-res/$name/res"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $overlays \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -F "$t/app.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=br.newm.afvconsorcio3.yamaha
PROPS
