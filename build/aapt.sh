#!/usr/bin/env bash
# Unpacks the AARs (classes onto the class path: main ones into target/classes, androidx.test's into
# target/aar-test-classes), then makes R (for the app and the AARs that have resources) and the resource apk that Robolectric loads,
# with Debian's aapt2 against Debian's framework-res.apk. Usage: build/aapt.sh <build dir>
set -euo pipefail
T=$1
FW=/usr/share/android-framework-res/framework-res.apk
W=$T/aapt
unpack() { # aar dir, classes dir
	for f in "$1"/*.aar; do
		[ -f "$f" ] || continue
		d=$T/aar/$(basename "$f" .aar)
		if [ ! -d "$d" ]; then
			mkdir -p "$d" "$2" && (cd "$d" && jar xf "$f")
			for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi; done
		fi
	done
}
unpack "$T/aar-files" "$T/classes"
unpack "$T/aar-test-files" "$T/aar-test-classes"
rm -rf "$W" "$T/generated-sources/r"
mkdir -p "$W" "$T/generated-sources/r"
libs=()
pkgs=()
for lib in support-compat:android.support.compat coordinatorlayout:android.support.coordinatorlayout \
		appcompat-v7:android.support.v7.appcompat \
		cardview-v7:android.support.v7.cardview recyclerview-v7:android.support.v7.recyclerview \
		transition:android.support.transition design:android.support.design statusview:com.yanzhenjie.statusview album:com.yanzhenjie.album \
		android-crop:com.soundcloud.android.crop drag-sort-listview:com.mobeta.android.dslv; do
	name=${lib%%:*}
	d=$(ls -d "$T"/aar/"$name" 2>/dev/null || true)
	if [ -n "$d" ] && [ -d "$d/res" ]; then
		aapt2 compile --dir "$d/res" -o "$W/$name.zip"
		[ ${#libs[@]} -eq 0 ] && libs+=("$W/$name.zip") || libs+=(-R "$W/$name.zip")
		pkgs+=("${lib#*:}")
	fi
done
aapt2 compile --dir src/main/res -o "$W/app.zip"
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml -o "$T/resources.ap_" \
	--java "$T/generated-sources/r" --auto-add-overlay --no-version-vectors \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
	--stable-ids build/stable-ids.txt \
	"${libs[@]}" -R "$W/app.zip"
# The first commit holds com.calrilix.dahuo.Manifest itself
rm -f "$T/generated-sources/r/com/calrilix/dahuo/Manifest.java"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_custom_package=com.calrilix.dahuo
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
