#!/usr/bin/env bash
# Starts or stops the stub server that stands in for the app's servers (stubs/server/StubServer.java on 127.0.0.1:443),
# making its keytool certificate and trust store in stubs/run/ at run time.  Usage: stubs/server.sh start|stop
set -eu
cd "$(dirname "$0")/.."
RUN=stubs/run
PORT=443
NAMES="localhost app.portal.example portal-api.example app.hospital.example webapp.portal.example webapp.hospital.example service.example"
running() { [ -f $RUN/server.pid ] && kill -0 "$(cat $RUN/server.pid)" 2>/dev/null; }

case "${1:-}" in
start)
    mkdir -p $RUN
    if running; then echo "stub server already running (pid $(cat $RUN/server.pid))"; exit 0; fi
    if [ ! -f $RUN/server.p12 ] || [ ! -f $RUN/truststore.p12 ]; then
        rm -f $RUN/server.p12 $RUN/truststore.p12 $RUN/server.crt
        SAN="$(printf 'dns:%s,' $NAMES)ip:127.0.0.1"
        keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$SAN" \
            -keystore $RUN/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
        keytool -exportcert -rfc -alias stub -keystore $RUN/server.p12 -storepass changeit -file $RUN/server.crt 2>/dev/null
        keytool -importcert -noprompt -alias stub -file $RUN/server.crt -keystore $RUN/truststore.p12 -storetype PKCS12 -storepass changeit 2>/dev/null
    fi
    nohup java stubs/server/StubServer.java $RUN/server.p12 changeit $PORT > $RUN/server.log 2>&1 &
    echo $! > $RUN/server.pid
    for _ in $(seq 1 120); do
        if grep -q "listening" $RUN/server.log && (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
            echo "stub server started (pid $(cat $RUN/server.pid), log $RUN/server.log)"
            exit 0
        fi
        running || break
        sleep 0.5
    done
    echo "stub server did not start:" >&2
    cat $RUN/server.log >&2
    exit 1
    ;;
stop)
    if running; then
        pid=$(cat $RUN/server.pid)
        kill "$pid"
        while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
        echo "stub server stopped"
    fi
    rm -f $RUN/server.pid
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
