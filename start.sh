#!/bin/bash
# Starts the program: builds it, runs the stand-in server on 127.0.0.1:8360 (where
# src/main/assets/config.properties points) as its own process, launches the app under Robolectric
# (App, then the launcher activity), prints what the screen shows and saves target/screen.png,
# then stops the server.
set -e
cd "$(dirname "$0")"
PORT=8360
SERVER=http://127.0.0.1:$PORT

mvn -q -B -DskipTests test-compile
mvn -q -B dependency:build-classpath -Dmdep.includeArtifactIds=android-all -Dmdep.outputFile=target/android-all.classpath

java -cp "target/classes:$(cat target/android-all.classpath)" stubserver.StubServer $PORT &
SERVER_PID=$!
trap 'rc=$?; kill $SERVER_PID 2>/dev/null; wait $SERVER_PID 2>/dev/null || true; exit $rc' EXIT
for i in $(seq 1 100); do
    if ! kill -0 $SERVER_PID 2>/dev/null; then
        echo "the stand-in server did not start (is port $PORT taken?)" >&2
        exit 1
    fi
    (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break
    sleep 0.2
done

mvn -q -B surefire:test -Dtest=StartProgram -Dshenbian.server=$SERVER
