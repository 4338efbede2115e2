#!/usr/bin/env bash
# Local stand-in for AWS IoT (the MQTT broker behind the AWS IoT endpoint), which can't be had
# here. The app's AWS IoT code (MqttAWSScanner, MqttAWSConnection through the real AWS SDK)
# connects to ssl://YOUR_IOT_ENDPOINT_PREFIX.iot.ap-northeast-1.amazonaws.com:8883 with a client
# certificate; this script makes that endpoint on this machine:
#   - a test CA, a server certificate for that host name, and a client certificate and RSA key
#     (PEM, "BEGIN RSA PRIVATE KEY", as the SDK reads it) for the app, all under run/;
#   - run/truststore.p12, a PKCS12 store holding the test CA, which the test JVM trusts
#     (-Djavax.net.ssl.trustStore in pom.xml's surefire argLine, password "changeit");
#   - a line in /etc/hosts that points the endpoint's host name at 127.0.0.1;
#   - one mosquitto with two listeners: 1883 plain (the broker of the MQTT tests) and 8883 TLS
#     (requires a client certificate from the test CA), so a message published on one is seen on
#     the other. When another broker already serves 1883, this one serves only 8883 and bridges
#     every topic to and from that broker.
# Run as root (writes /etc/hosts; mosquitto stays root, so it reads the key files wherever the
# checkout lives). Files are made once; run again, it restarts the broker it started.
set -euo pipefail
cd "$(dirname "$0")"
host=YOUR_IOT_ENDPOINT_PREFIX.iot.ap-northeast-1.amazonaws.com
run=$PWD/run
mkdir -p "$run"
cd "$run"

if [ ! -f truststore.p12 ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=Local AWS IoT stand-in test CA" \
        -keyout ca.key -out ca.crt 2>/dev/null
    openssl genrsa -out server.key 2048 2>/dev/null
    openssl req -new -key server.key -subj "/CN=$host" -out server.csr
    printf 'subjectAltName=DNS:%s\n' "$host" > server.ext
    openssl x509 -req -in server.csr -CA ca.crt -CAkey ca.key -CAcreateserial -days 3650 \
        -extfile server.ext -out server.crt 2>/dev/null
    openssl genrsa -traditional -out client.key 2048 2>/dev/null
    openssl req -new -key client.key -subj "/CN=AndroidRemocon test client" -out client.csr
    openssl x509 -req -in client.csr -CA ca.crt -CAkey ca.key -CAcreateserial -days 3650 \
        -out client.crt 2>/dev/null
    rm -f truststore.p12
    keytool -importcert -noprompt -storetype PKCS12 -keystore truststore.p12 -storepass changeit \
        -alias aws-iot-stand-in-ca -file ca.crt >/dev/null
fi
grep -q " $host\$" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts

busy() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

if [ -f mosquitto.pid ] && kill -0 "$(cat mosquitto.pid)" 2>/dev/null; then
    kill "$(cat mosquitto.pid)"
    for _ in $(seq 50); do busy 8883 || break; sleep 0.1; done
fi
if busy 8883; then
    echo "AWS IoT stand-in: port 8883 is taken by another process (a stand-in of another checkout?)" >&2
    exit 1
fi

{
    echo "# Local stand-in for AWS IoT: made by stubs/aws-iot/start.sh."
    echo "user root"
    echo "per_listener_settings false"
    echo "allow_anonymous true"
    echo "persistence false"
    echo "log_dest file $run/mosquitto.log"
    echo "pid_file $run/mosquitto.pid"
    if busy 1883; then
        echo "connection plain-1883"
        echo "address 127.0.0.1:1883"
        echo "topic # both 0"
        echo "notifications false"
        echo "cleansession true"
        echo "try_private true"
    else
        echo "listener 1883 localhost"
    fi
    echo "listener 8883 127.0.0.1"
    echo "cafile $run/ca.crt"
    echo "certfile $run/server.crt"
    echo "keyfile $run/server.key"
    echo "require_certificate true"
} > mosquitto.conf
mosquitto -c "$run/mosquitto.conf" -d
for _ in $(seq 50); do busy 8883 && break; sleep 0.1; done
busy 8883 || { echo "AWS IoT stand-in: mosquitto did not start (see $run/mosquitto.log)" >&2; exit 1; }
echo "AWS IoT stand-in: ssl://$host:8883 (mosquitto $(cat mosquitto.pid)), plain on 1883"
