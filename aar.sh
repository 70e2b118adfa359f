#!/usr/bin/env bash
# Run by the build at generate-sources: unpacks each AAR that maven-dependency-plugin copied, puts
# its classes where the compile and test class paths find them, and makes R and the resource apk
# with aapt from the app's resources and every AAR's.
# Usage: aar.sh AAR_DIR CLASSES_DIR R_DIR RESOURCE_APK
set -eu
aars=$1 classes=$2 rdir=$3 apk=$4
cd "$(dirname "$0")"
mkdir -p "$classes" "$rdir"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$apk"
