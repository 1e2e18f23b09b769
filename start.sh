#!/bin/sh
# Builds the MIDlet if needed, starts the wallpaper server stand-in, then MicroEmulator's
# window with the jar and the SMS stand-in; stops the server when the emulator closes.
cd "$(dirname "$0")" || exit 1
PORT=${PORT:-8765}
mvn -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
java -cp target/test-classes WallpaperServer "$PORT" &
SERVER=$!
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$(cat target/classpath.txt):target/test-classes" \
	org.microemu.app.Main --quit --impl SmsStandIn \
	--appclasspath target/gifview.jar --propertiesjad target/classes/META-INF/MANIFEST.MF GifView
kill "$SERVER"
