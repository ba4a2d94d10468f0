#!/usr/bin/env bash
# Starts the stub server (server.py) at https://videos.example/ on this machine, first making its
# self-signed certificate and the truststore that the test JVM reads, when they are missing.
cd "$(dirname "$0")"
if [ ! -f trust.p12 ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=videos.example \
    -addext subjectAltName=DNS:videos.example -keyout key.pem -out cert.pem 2>/dev/null
  keytool -importcert -noprompt -alias stub -file cert.pem -keystore trust.p12 -storepass changeit
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
if ! up; then
  setsid nohup python3 server.py </dev/null >server.log 2>&1 &
fi
for i in $(seq 50); do up && exit 0; sleep 0.2; done
cat server.log
exit 1
