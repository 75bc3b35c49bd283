#!/bin/sh
# Run by exec-maven-plugin in generate-sources:  sh tools/aapt.sh BASEDIR TARGETDIR [JQUERY_WEBJAR]
# Input: the AARs that maven-dependency-plugin copied to TARGET/aar/main/*.aar (compile+runtime
# scope) and TARGET/aar/test/*.aar (test scope only).
# 1. unpacks each AAR once to TARGET/aar/<scope>/<name>/ and copies the classes of its
#    classes.jar and libs/*.jar into TARGET/classes (main) or TARGET/test-classes (test),
#    which are on the compile and test class paths;
# 2. runs aapt over src/main/res plus every library's res/, writing R.java for the app
#    package and for every library package (--extra-packages) to TARGET/generated-sources/r,
#    and TARGET/aapt/resources.ap_ (resources.arsc, compiled XML, manifest, assets) for
#    Robolectric (android_resource_apk in com/android/tools/test_config.properties).
set -eu
base=${1:-.}
target=${2:-$base/target}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

unjar() { # unjar JAR DESTDIR   (unzip exits 11 when a pattern matches nothing)
  mkdir -p "$2"; unzip -qo "$1" -x 'META-INF/MANIFEST.MF' -d "$2" 2>/dev/null || [ $? -eq 11 ]
}

for scope in main test; do
  for a in "$target/aar/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || [ $? -eq 11 ]
      # aapt 1 (API 29) knows <item type="id" name="x"/> but not the newer <id name="x"/>;
      # androidx.core >= 1.7.0 names android:lStar (API 31) in styleable ColorStateListItem:
      # declare a local attr whose R field gets the same name (ColorStateListItem_android_lStar).
      [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    fi
  done
done

res_args="-S $base/src/main/res"   # first -S wins: the app's resources override the libraries'
pkgs=""
for d in "$target"/aar/main/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$target/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args="$res_args -S $d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
for d in "$target"/aar/test/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$target/test-classes"; done
done

mkdir -p "$target/generated-sources/r" "$target/aapt" "$target/native"
# the assets: src/main/assets, plus the database built from src/main/db and jQuery from its webjar
rm -rf "$target/assets"; mkdir -p "$target/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
[ -n "${3:-}" ] && mkdir -p "$target/assets/HTML5" && unzip -qjo "$3" '*/jquery.min.js' -d "$target/assets/HTML5"
sh "$base/tools/makedb.sh" "$base/src/main/db" "$target/assets/iGurbaniDB.sqlite" "$base/src/main/firebase/storage" "$target/firebase-storage"
assets="-A $target/assets"
# the code calls System.loadLibrary("sqlcipher"); its stand-in (stubs/) needs no native code
[ -f "$target/native/libsqlcipher.so" ] || { : > "$target/native/empty.c"; gcc -shared -o "$target/native/libsqlcipher.so" "$target/native/empty.c"; }
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" $res_args $assets \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/aapt/resources.ap_" \
  ${pkgs:+--extra-packages ${pkgs#:}}
cp "$base/src/main/AndroidManifest.xml" "$target/aapt/AndroidManifest.xml"
