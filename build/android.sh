#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack the AAR dependencies onto the class
# paths, and link the app's resources with the libraries' resources through Debian's aapt,
# which writes R.java and the resource package that Robolectric loads.
#   $1 = Maven's build directory (target)
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar

# classes.jar and libs/*.jar of each AAR go into a class output folder, which comes first on
# javac's and surefire's class paths.
unpack() { # $1 = folder of .aar files, $2 = class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$work/x/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    # aapt 10 reads library resources only after three rewrites, made on a copy.
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res=$work/res/$name
      cp -r "$dir/res" "$res"
      find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      libres+=(-S "$res")
    fi
  done
}

rm -rf "$work/x" "$work/res" && mkdir -p "$work/res"
libres=()
unpack "$work/main" "$target/classes"
unpack "$work/test" "$target/test-classes"

# R for the app and for each library package whose bytecode refers to its own R.
extra=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget
extra=$extra:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout:androidx.fragment
extra=$extra:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview
extra=$extra:androidx.savedstate:androidx.transition:androidx.viewpager2:com.google.android.gms.base
extra=$extra:com.google.android.gms.common:com.google.android.material
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$root/src/main/res" "${libres[@]}" \
  -A "$root/src/main/assets" \
  -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
