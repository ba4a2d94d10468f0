# Stand-in for the app's backend, which can't be had here. Over HTTPS on port 443 (videos.example
# through stubs/hosts), it answers ApiService.getTagList from videos.json, a page after the
# video_id cursor (status 0 for a tag it doesn't hold), and serves the video files in
# stubs/videopose/.
import json
import os
import ssl
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE = 10
with open(os.path.join(HERE, "videos.json")) as f:
    VIDEOS = json.load(f)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/api/tag_list":
            query = parse_qs(url.query)
            after = int(query.get("video_id", ["0"])[0])
            tag = query.get("tag", [""])[0]
            videos = sorted(VIDEOS.get(tag, []), key=lambda v: int(v["video_id"]))
            page = [v for v in videos if int(v["video_id"]) > after][:PAGE]
            reply = {"status": 1, "data": page} if tag in VIDEOS else {"status": 0, "message": "No such tag"}
            body, kind = json.dumps(reply).encode(), "application/json"
        else:
            path = os.path.join(HERE, "videopose", os.path.basename(url.path))
            if not url.path.startswith("/videopose/") or not os.path.isfile(path):
                return self.send_error(404)
            with open(path, "rb") as f:
                body, kind = f.read(), "video/mp4"
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
