# Stand-in for an NTRIP caster: serves SOURCETABLE, and MOUNT.rtcm for each line a rover sends.
import base64, http.server, os, sys

port, table_path, credentials = sys.argv[1:]


class Caster(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        mount = self.path[1:]
        table = open(table_path).read().splitlines()
        if mount not in [line.split(";")[1] for line in table if line.startswith("STR;")]:
            return self.wfile.write("\r\n".join(["SOURCETABLE 200 OK", ""] + table + ["ENDSOURCETABLE", ""]).encode())
        if self.headers["Authorization"] != "Basic " + base64.b64encode(credentials.encode()).decode():
            return self.wfile.write(b"HTTP/1.0 401 Unauthorized\r\n\r\n")
        self.wfile.write(b"ICY 200 OK\r\n\r\n")
        corrections = open(os.path.join(os.path.dirname(table_path), mount + ".rtcm"), "rb").read()
        for line in self.rfile:
            print(line.decode().strip(), flush=True)
            self.wfile.write(corrections)


server = http.server.ThreadingHTTPServer(("127.0.0.1", int(port)), Caster)
print("NTRIP caster on 127.0.0.1:" + port, flush=True)
server.serve_forever()
