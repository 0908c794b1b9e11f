#!/bin/bash
# Called by Maven (generate-sources) after maven-dependency-plugin copied every AAR
# into target/aars/main (compile+runtime scope) and target/aars/test (all scopes;
# those already in main are skipped). For each AAR it
#  1. unzips classes.jar + libs/*.jar into target/classes (main) or target/test-classes;
#  2. collects its res dir and package; then aapt v1 (API 29 framework) links the
#     app res + all AAR res: R.java for the app and every library package, plus
#     target/resources.ap_ for Robolectric; javac puts the R classes in target/classes.
set -euo pipefail
T=${1:-target}; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/assets"
resargs=(); pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T"/aars/$scope/*.aar; do
    [ -f "$aar" ] || continue
    [ $scope = test ] && [ -f "$T/aars/main/$(basename "$aar")" ] && continue
    d=$T/aars/x/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -x META-INF/MANIFEST.MF module-info.class -d "$out" 2>/dev/null || [ $? = 11 ]  # 11: no such entry to exclude
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # The API 29 framework lacks android:lStar (API 31), used by androidx.core >= 1.7:
      # drop those lines from the unzipped copy before aapt sees them.
      grep -rl 'android:lStar' "$d/res" | xargs -r sed -i '/android:lStar/d' || true
      # aapt v1 does not know aapt2's <id name="x"/> shorthand
      grep -rl '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' || true
      resargs+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
gen=$T/generated-sources/r; rm -rf "$gen"; mkdir -p "$gen"
# com.dallatix.dashboard is this project's own second package: it reads the app's resources through its own R
extra=$( (printf '%s\n' "${pkgs[@]}"; echo com.dallatix.dashboard) | sort -u | grep -vx com.dallatix.algawarning | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I "$FW" --extra-packages "$extra" -J "$gen" -F "$T/resources.ap_"
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$gen" -name '*.java')
echo "aapt.sh: ${#resargs[@]} res args, $(echo "$extra" | tr : '\n' | wc -l) library packages, $(find "$gen" -name R.java | wc -l) R.java"
