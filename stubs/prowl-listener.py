"""Stand-in for the Prowl API's add call (not part of SuperNova): logs every push and answers as the
API does. Usage: python3 prowl-listener.py [HOST [PORT]]  (default 198.51.100.2 8081);
the program reaches it with -Dsupernova.prowlApi=http://HOST:PORT/publicapi/add"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        ok = self.path == "/publicapi/add" and form.get("apikey") and form.get("application") and form.get("event")
        print("prowl push", "accepted" if ok else "refused", {k: v[0] for k, v in form.items()}, flush=True)
        self.send_response(200 if ok else 400)
        self.send_header("Content-Type", "text/xml")
        self.end_headers()
        body = '<success code="200" remaining="999" resetdate="0"/>' if ok else '<error code="400">Bad request</error>'
        self.wfile.write(('<?xml version="1.0" encoding="UTF-8"?><prowl>%s</prowl>' % body).encode())


HTTPServer((sys.argv[1] if len(sys.argv) > 1 else "198.51.100.2", int(sys.argv[2]) if len(sys.argv) > 2 else 8081), Handler).serve_forever()
