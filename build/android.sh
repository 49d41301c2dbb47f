#!/usr/bin/env bash
# Does what the Android build tools would, from the project's root: unpacks the aars that Maven
# copied to target/aars and puts their classes on the class path (target/classes), makes every R
# class and the resources apk with aapt, tells Robolectric where they are, and builds the
# library "native" whose Key() returns the key given as $1, against the JNI headers of the JDK $2.
set -euo pipefail
key=$1
java_home=$2
target=$PWD/target
manifest=$PWD/src/main/AndroidManifest.xml
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native" \
    "$target/test-classes/com/android/tools"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M "$manifest" -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$manifest
android_resource_apk=$target/resources.apk
android_custom_package=com.zenbetix.android.moviestime
PROPERTIES
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -DKEY="\"$key\"" src/main/jni/native.c -o "$target/native/libnative.so"
