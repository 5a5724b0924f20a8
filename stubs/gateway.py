#!/usr/bin/env python3
"""Stand-in for Prez's remote gateway, which can't be had here (python3, standard library only).

It serves under /public/gateway what the app's ContentManager asks for, from a data file of
invented candidates, sessions and speeches, and keeps the scores posted to it while it runs.
Every good answer has "success":"1"; any other, "success":"0".

    python3 stubs/gateway.py [--port 8080] [--data stubs/gateway.json]
"""
import argparse
import json
import os
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PREFIX = "/public/gateway"


class Gateway:
    def __init__(self, data):
        self.candidates = data["candidates"]
        self.sessions = {s["id"]: s for s in data["sessions"]}
        self.users = set()
        self.scores = {}  # (user id, session id) -> {speech id: slider value}

    def start(self, query):
        userid = parse_qs(query).get("userid", [None])[0]
        if userid not in self.users:
            userid = uuid.uuid4().hex
            self.users.add(userid)
        return {"userid": userid, "nbsessions": len(self.sessions), "nbcandidates": len(self.candidates)}

    def session_list(self):
        return [{"id": s["id"], "name": s["name"], "theme_name": s["theme_name"]} for s in self.sessions.values()]

    def speeches(self, session_id):
        session = self.sessions.get(session_id)
        if session is None:
            return None
        return {"id": session_id, "speeches": [dict(speech, session_id=session_id) for speech in session["speeches"]]}

    def post_scores(self, body):
        session = self.sessions.get(body.get("sessionid"))
        if body.get("userid") not in self.users or session is None:
            return None
        speech_ids = {speech["id"] for speech in session["speeches"]}
        values = {str(s["speechid"]): int(s["noteslider"]) for s in body.get("scores", []) if str(s["speechid"]) in speech_ids}
        self.scores[(body["userid"], session["id"])] = values
        return {}

    def all_scores(self):
        candidate_of = {speech["id"]: speech["candidate_id"] for s in self.sessions.values() for speech in s["speeches"]}
        sums = {c["id"]: 0 for c in self.candidates}
        for values in self.scores.values():
            for speech_id, value in values.items():
                sums[candidate_of[speech_id]] += value
        total = sum(sums.values())
        result = [{"firstname": c["firstname"], "lastname": c["lastname"],
                   "score": round(100.0 * sums[c["id"]] / total, 2) if total else 0} for c in self.candidates]
        return result, len(self.scores)


def handler_for(gateway):
    class Handler(BaseHTTPRequestHandler):
        def answer(self, result, extra=None):
            body = {"success": "0"} if result is None else dict({"success": "1", "result": result}, **(extra or {}))
            data = json.dumps(body).encode("ascii")
            self.send_response(200)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_GET(self):
            url = urlsplit(self.path)
            path = url.path[len(PREFIX):] if url.path.startswith(PREFIX) else None
            if path == "/start":
                self.answer(gateway.start(url.query))
            elif path == "/candidates":
                self.answer(gateway.candidates)
            elif path == "/sessions":
                self.answer(gateway.session_list())
            elif path is not None and path.startswith("/sessions/id/"):
                self.answer(gateway.speeches(path[len("/sessions/id/"):]))
            elif path == "/all-scores":
                result, count = gateway.all_scores()
                self.answer(result, {"sessions_count": count})
            else:
                self.answer(None)

        def do_POST(self):
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            try:
                body = json.loads(raw.decode("utf-8"))
            except ValueError:
                body = None
            if self.path == PREFIX + "/scores" and isinstance(body, dict):
                self.answer(gateway.post_scores(body))
            else:
                self.answer(None)

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "gateway.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        gateway = Gateway(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), handler_for(gateway))
    print("gateway stand-in on http://127.0.0.1:%d%s" % (args.port, PREFIX), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
