#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (target/classes), and links their resources
# with the app's own by Debian's aapt2 into R classes and target/moepad.apk, which Robolectric
# reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/flat $t/generated-sources/r
mkdir -p $t/aar $t/flat $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
packages=()
overlays=()
# the old support library (25.3.1) first, so that androidx's resources of the same names win
for aar in $t/aars/*-25.3.1.aar $(ls $t/aars/*.aar | grep -v -- '-25\.3\.1\.aar$'); do
	name=$(basename "$aar" .aar)
	dir=$t/aar/$name
	mkdir -p "$dir"
	unzip -qo "$aar" -d "$dir"
	unzip -qo "$dir/classes.jar" -d $t/classes -x 'META-INF/*'
	if [ -d "$dir/res" ]; then
		# the old support library (25.3.1) defines attributes that androidx defines again, some
		# with other values: it takes androidx's definitions
		case $name in *-25.3.1) perl -0pi -e 's{(<declare-styleable.*?</declare-styleable>)|$a}{defined $1 ? $1 =~ s#$a#<attr name="$1"/>#gsr : ""}gse' \
			-s -- -a='<attr (?:format="[^"]*" )?name="(?!textColorError")([^"]*)"(?:/>|>.*?</attr>)' "$dir/res/values/values.xml";; esac
		aapt2 compile --dir "$dir/res" -o $t/flat/$name.zip
		overlays+=(-R $t/flat/$name.zip)
		packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
	fi
done
aapt2 compile --dir src/main/res -o $t/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
	-A src/main/assets --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
	"${overlays[@]}" -R $t/flat/app.zip --java $t/generated-sources/r -o $t/moepad.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/moepad.apk
android_custom_package=org.telneza.moepad
EOF
