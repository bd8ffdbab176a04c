#!/usr/bin/env bash
# Build step before compiling: unpacks the AAR dependencies (classes into target/classes, resources patched for
# Debian's aapt v1), copies pdf.js from npm into the assets and links the app's resources with aapt into R.java
# and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
PDFJS=3.11.174
rm -rf "$T/aar" "$T/assets"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/assets"

res=(-S src/main/res)
pkgs=()
for a in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 reads neither <id/> items, nor formats on android: attrs, nor @id forward references
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for j in "$T"/jars/*.jar; do
    unzip -qo "$j" -d "$T/classes"
done
rm -f "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/*.DSA "$T/classes/META-INF/MANIFEST.MF"

# kotlinc 1.7 misreads the module files of Kotlin 2.x libraries: mark them 1.9.0
python3 - "$T/classes/META-INF" <<'PY'
import glob, struct, sys
for f in glob.glob(sys.argv[1] + "/*.kotlin_module"):
    b = bytearray(open(f, "rb").read())
    if len(b) >= 16 and struct.unpack(">i", b[0:4])[0] == 3 and struct.unpack(">i", b[4:8])[0] >= 2:
        b[4:16] = struct.pack(">iii", 1, 9, 0)
        open(f, "wb").write(b)
PY

# pdf.js for assets/pdfjs/web/viewer.html
if [ ! -f "$T/npm/node_modules/pdfjs-dist/legacy/build/pdf.min.js" ]; then
    npm install --prefix "$T/npm" --no-save --no-audit --no-fund --silent "pdfjs-dist@$PDFJS" >/dev/null
fi
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
mkdir -p "$T/assets/pdfjs/build"
cp "$T"/npm/node_modules/pdfjs-dist/legacy/build/pdf.min.js "$T"/npm/node_modules/pdfjs-dist/legacy/build/pdf.worker.min.js "$T/assets/pdfjs/build/"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.alrotix.pdfconverter$' | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$T/assets" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/app.ap_"
