#!/bin/sh
# Unpacks the AAR dependencies onto the class path and compiles the resources with aapt,
# writing R for the app and for each AAR whose code reads its own R.
set -e
cd target
mkdir -p classes gen aar
res=""
pkgs=""
for aar in aar/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    # Debian's aapt (v1) does not know the <id> tag: write it as an item
    [ -d "$dir/res/values" ] && sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' "$dir"/res/values/*.xml
    # nor the framework attributes newer than its framework-res.apk
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"/d' -e 's| android:lStar="[^"]*"||g' {} +
  fi
  [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
    res="$res -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$pkg"
  fi
done
rm -rf classes/META-INF
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -F resources.ap_ -J gen
mkdir -p test-classes/com/android/tools
root=$(cd .. && pwd)
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.gallavik.xdrop\n' "$root" "$root" > test-classes/com/android/tools/test_config.properties
