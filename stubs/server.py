#!/usr/bin/env python3
"""Stand-in for the app's PHP backend and its update server (the real ones can't be had here).

Serves every call ApiClient and UpdateChecker make, from the data in data.json beside this file:
accounts and cookie sessions, search, hot list, kids sections, MVs, favourites and playback memory
per user (kept in memory while it runs), resolve across sources, generated WAV audio for songs and
MVs, the update check (GET /update?app_key=...) and the APK it names.

Usage: python3 stubs/server.py PORT   (listens on 127.0.0.1)
"""
import hashlib, io, json, math, os, secrets, struct, sys, threading, wave, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
LABELS = {"kuwo": "酷我", "netease": "网易云", "kugou": "酷狗", "qq": "QQ 音乐"}
TRACKS = {f"{t['source']}:{t['key']}": t for t in DATA["tracks"]}
MVS = {m["id"]: m for m in DATA["mvs"]}
LOCK = threading.Lock()
SESSIONS = {}      # sid -> user id
FAVORITES = {}     # user id -> list of favourite rows
PLAYBACK = {}      # user id -> snapshot
NEXT_FAV_ID = [1]


def track_json(t):
    return {"source": t["source"], "key": t["key"], "title": t["title"], "artist": t["artist"],
            "album": t["album"], "duration": t["duration"], "cover": t["cover"],
            "sourceLabel": LABELS.get(t["source"], t["source"]), "kind": "song"}


def user_json(user):
    return user and {k: user[k] for k in ("id", "username", "status")}


def candidates(source, key, title, artist, prefer_source, prefer_key):
    """The sources to try in order: the preferred one, the track's own, then the same song elsewhere."""
    out = []
    def add(t):
        if t and t not in out:
            out.append(t)
    if prefer_source:
        add(TRACKS.get(f"{prefer_source}:{prefer_key}") or next(
            (t for t in DATA["tracks"] if t["source"] == prefer_source and t["title"] == title and t["artist"] == artist), None))
    add(TRACKS.get(f"{source}:{key}"))
    for t in DATA["tracks"]:
        if t["title"] == title and t["artist"] == artist:
            add(t)
    return out


def wav(seconds, pitch):
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1); w.setsampwidth(1); w.setframerate(8000)
        w.writeframes(bytes(int(128 + 60 * math.sin(2 * math.pi * pitch * i / 8000)) for i in range(int(seconds * 8000))))
    return buf.getvalue()


def png(seed):
    r, g, b = hashlib.md5(seed.encode()).digest()[:3]
    raw = zlib.compress((b"\x00" + bytes([r, g, b]) * 16) * 16)
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0)) + chunk(b"IDAT", raw) + chunk(b"IEND", b"")


def apk(app_key):
    """The package the update names: a zip made from the update's data, so its sha256 is that of what is served."""
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr(zipfile.ZipInfo("update.json", (2020, 1, 1, 0, 0, 0)), json.dumps(DATA["updates"][app_key], sort_keys=True))
    return buf.getvalue()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if os.environ.get("STUB_LOG"):
            super().log_message(fmt, *args)

    def send(self, code, body, ctype="application/json; charset=utf-8", headers=()):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def fail(self, code, message, **extra):
        self.send(code, dict(message=message, **extra))

    def body(self):
        try:
            return json.loads(self.raw or b"{}")
        except ValueError:
            return {}

    def sid(self):
        for part in (self.headers.get("Cookie") or "").split(";"):
            k, _, v = part.strip().partition("=")
            if k == "sid":
                return v
        return ""

    def base(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def do_GET(self): self.route()
    def do_POST(self): self.route()
    def do_PUT(self): self.route()
    def do_PATCH(self): self.route()
    def do_DELETE(self): self.route()
    def do_HEAD(self): self.route()

    def route(self):
        # The body is always read, so that a kept-alive connection starts the next request clean.
        self.raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        path = u.path
        if path.startswith("/media/"):
            return self.media(path)
        with LOCK:
            if path.startswith("/covers/"):
                return self.send(200, png(path), "image/png")
            if path == "/update":
                return self.update(q)
            if path.startswith("/apk/"):
                key = path[len("/apk/"):].rsplit(".", 1)[0]
                return self.send(200, apk(key), "application/vnd.android.package-archive") if key in DATA["updates"] else self.fail(404, "没有这个安装包")
            if path == "/api/auth/login.php":
                return self.login()
            if path == "/api/auth/logout.php":
                SESSIONS.pop(self.sid(), None)
                return self.send(200, {"ok": True}, headers=[("Set-Cookie", "sid=; Path=/; Max-Age=0")])
            uid = SESSIONS.get(self.sid())
            if path == "/api/auth/me.php":
                user = next((a for a in DATA["accounts"] if a["id"] == uid), None)
                return self.send(200, {"user": user_json(user)})
            if uid is None:
                return self.fail(401, "请先登录")
            handler = {
                "/api/search.php": self.search, "/api/hotlist.php": self.hotlist, "/api/kids.php": self.kids,
                "/api/mv.php": self.mv, "/api/favorites.php": self.favorites, "/api/playback.php": self.playback,
                "/api/resolve.php": self.resolve,
            }.get(path)
            if handler is None:
                return self.fail(404, "接口不存在")
            handler(uid, q)

    def login(self):
        b = self.body()
        user = next((a for a in DATA["accounts"] if a["username"] == b.get("username")), None)
        if user is None or user["password"] != b.get("password"):
            return self.fail(401, "账号或密码错误")
        sid = secrets.token_hex(16)
        SESSIONS[sid] = user["id"]
        self.send(200, {"user": user_json(user)},
                  headers=[("Set-Cookie", f"sid={sid}; Path=/; HttpOnly")])

    def search(self, uid, q):
        term = q.get("q", "").strip().lower()
        if not term:
            return self.fail(400, "请输入关键词")
        self.send(200, {"tracks": [track_json(t) for t in DATA["tracks"]
                                   if term in t["title"].lower() or term in t["artist"].lower()]})

    def hotlist(self, uid, q):
        self.send(200, {"tracks": [track_json(TRACKS[k]) for k in DATA["hotlist"]]})

    def kids(self, uid, q):
        self.send(200, {"sections": [
            {"id": s["id"], "age": s["age"], "ageLabel": s["ageLabel"], "title": s["title"], "desc": s["desc"],
             "count": len(s["tracks"]), "tracks": [track_json(TRACKS[k]) for k in s["tracks"]]}
            for s in DATA["kids"]]})

    def mv(self, uid, q):
        action = q.get("action", "")
        if action == "url":
            m = MVS.get(q.get("id", ""))
            if m is None:
                return self.fail(404, "MV 不存在")
            return self.send(200, {"url": f"{self.base()}/media/mv/{m['id']}.wav", "quality": "480p", "duration": m["duration"]})
        items = DATA["mvs"]
        if action == "search":
            term = q.get("q", "").strip().lower()
            items = [m for m in items if term and (term in m["title"].lower() or term in m["artist"].lower())]
        self.send(200, {"items": items})

    def favorites(self, uid, q):
        rows = FAVORITES.setdefault(uid, [])
        if self.command == "GET":
            return self.send(200, {"favorites": rows})
        if self.command == "DELETE":
            before = len(rows)
            rows[:] = [r for r in rows if str(r["id"]) != q.get("id")]
            return self.send(200, {"ok": True}) if len(rows) < before else self.fail(404, "收藏不存在")
        b = self.body()
        if self.command == "PATCH":
            row = next((r for r in rows if r["id"] == b.get("id")), None)
            if row is None:
                return self.fail(404, "收藏不存在")
            self.apply_resolved(row, b.get("resolved") or {})
            return self.send(200, {"favorite": row})
        t = b.get("track") or {}
        if not t.get("source") or not t.get("key") or not t.get("title"):
            return self.fail(400, "收藏内容不完整")
        row = next((r for r in rows if r["source"] == t["source"] and r["key"] == t["key"]), None)
        if row is None:
            row = {k: t.get(k, "") for k in ("source", "key", "title", "artist", "cover", "audioUrl")}
            row.update(id=NEXT_FAV_ID[0], duration=t.get("duration", 0), album="", kind=t.get("kind") or "song",
                       sourceLabel="MV" if t["source"] == "mv" else LABELS.get(t["source"], t["source"]),
                       resolvedSource="", resolvedKey="", resolvedQuality="", resolvedStrategy="")
            NEXT_FAV_ID[0] += 1
            rows.append(row)
        self.apply_resolved(row, t.get("resolved") or {})
        self.send(200, {"favorite": row})

    @staticmethod
    def apply_resolved(row, r):
        if not r.get("source"):
            return
        same = next((t for t in DATA["tracks"] if t["source"] == r["source"] and t["title"] == row["title"] and t["artist"] == row["artist"]), None)
        row.update(resolvedSource=r["source"], resolvedKey=same["key"] if same else row["key"],
                   resolvedQuality=r.get("quality", ""), resolvedStrategy=r.get("strategy", ""))

    def playback(self, uid, q):
        if self.command == "PUT":
            # Tracks come with their resolved source nested, and are answered flat, as favourites are.
            snap = self.body()
            for t in [snap.get("track") or {}] + (snap.get("queue") or []):
                r = t.pop("resolved", None) or {}
                t.update({"resolved" + k.title(): r.get(k, "") for k in ("source", "key", "quality", "strategy")})
            PLAYBACK[uid] = snap
        elif self.command == "DELETE":
            PLAYBACK.pop(uid, None)
        self.send(200, {"playback": PLAYBACK.get(uid)})

    def resolve(self, uid, q):
        found = candidates(q.get("source", ""), q.get("key", ""), q.get("title", ""), q.get("artist", ""),
                           q.get("preferSource", ""), q.get("preferKey", ""))
        attempt = int(q.get("try", "0") or 0)
        if attempt >= len(found):
            return self.fail(404, "没有可用的音源")
        t = found[attempt]
        if not t["audio"]:
            return self.fail(404, f"{LABELS[t['source']]}暂无音频", hasMore=attempt + 1 < len(found))
        same = t["source"] == q.get("source")
        self.send(200, {"url": f"{self.base()}/media/{t['source']}/{t['key']}.wav", "resolvedSource": t["source"],
                        "sourceLabel": LABELS[t["source"]], "resolvedQuality": "128k",
                        "resolvedStrategy": "direct" if same else "switch", "resolvedKey": t["key"]})

    def media(self, path):
        parts = path[len("/media/"):].rsplit(".", 1)[0].split("/")
        if len(parts) != 2:
            return self.fail(404, "没有这个音频")
        source, key = parts
        item = MVS.get(key) if source == "mv" else TRACKS.get(f"{source}:{key}")
        if item is None or not item.get("audio", True):
            return self.fail(404, "没有这个音频")
        self.send(200, wav(item["duration"], 220 + sum(map(ord, key)) % 440), "audio/wav")

    def update(self, q):
        info = DATA["updates"].get(q.get("app_key", ""))
        if info is None:
            return self.fail(404, "未知的 app_key")
        key = q["app_key"]
        self.send(200, dict(info, apkUrl=f"{self.base()}/apk/{key}.apk", sha256=hashlib.sha256(apk(key)).hexdigest()))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8787
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stand-in backend on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
