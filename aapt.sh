#!/usr/bin/env bash
# Build step (called by pom.xml): unzips the AARs that maven-dependency-plugin copied, puts their
# classes.jar into the class output (androidx.test's into test-libs), then makes R and the
# resource apk with Debian's aapt and tells Robolectric where they are.
set -e
base=$(cd "$(dirname "$0")" && pwd)
target=$1
cd "$target/aars"
mkdir -p ../classes ../test-libs ../test-classes/com/android/tools ../generated-sources/r
res=() packages=''
for aar in *.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir "$dir" && unzip -qo "$aar" -d "$dir"
  out=../classes
  case $aar in androidx.test*) out=../test-libs ;; esac
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  [ ! -s "$dir/R.txt" ] || packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J ../generated-sources/r -F ../resources.apk \
  --extra-packages "${packages#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zomorod.jet\n' \
  "$base/src/main/AndroidManifest.xml" "$target/resources.apk" > ../test-classes/com/android/tools/test_config.properties
