#!/usr/bin/env bash
# Maven can't put an .aar on a classpath: unpacks the aars that copy-dependencies put in
# target/aar into target/classes, and makes R for the app and each aar with aapt.
set -e
cd target
res=() packages=()
for aar in aar/*.aar; do
  dir=aars/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ ! -f "$jar" ] || unzip -qo "$jar" -d classes; done
  if [ -d "$dir/res" ]; then
    sed -i 's/<id name=/<item type="id" name=/g' "$dir"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J generated-sources/r -F app.apk
