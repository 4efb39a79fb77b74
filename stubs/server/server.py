#!/usr/bin/env python3
"""Stand-in for the app's backend server, used by the tests and the launcher (the real one cannot be had).

Serves every endpoint of src/main/java/com/belrotia/android/rest/ApiInterface.java, each answer in the shape that
the app's screens and services parse. Users, tokens, results, incidents and comments live in memory; seed data comes
from data/*.json; every answer is computed from what the server holds. Python 3 standard library only.

    python3 stubs/server/server.py --port 0 [--token-ttl 3600] [--data DIR]   -> prints "LISTENING <port>"
"""
import argparse
import json
import os
import re
import secrets
import threading
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

MIN_VERSION = (1, 0, 5)
ETYPES = {"presidential": 1, "governor": 2}
LEVEL_KEYS = [("state", 1), ("lga", 2), ("ward", 3), ("poll", 4)]


class ApiError(Exception):
    def __init__(self, code, message=""):
        super().__init__(message)
        self.code, self.message = code, message


def fail(code, message):
    raise ApiError(code, message)


def now_iso():
    d = datetime.now(timezone.utc)
    return d.strftime("%Y-%m-%dT%H:%M:%S.") + "%03dZ" % (d.microsecond // 1000)


def pct(part, whole):
    return "%.2f" % (part * 100.0 / whole if whole else 0.0)


def count(v):
    """A non-negative whole number (int or digit string), else None."""
    if isinstance(v, bool):
        return None
    if isinstance(v, int):
        return v if v >= 0 else None
    if isinstance(v, str) and v.strip().isdigit():
        return int(v.strip())
    return None


def page_args(q, default_limit=10):
    def num(key, default):
        try:
            return max(1, int(q.get(key) or default))
        except ValueError:
            return default
    return num("page", 1), num("limit", default_limit)


def paginate(items, page, limit):
    pages = max(1, -(-len(items) // limit))
    return items[(page - 1) * limit:page * limit], pages


class Store:
    def __init__(self, data_dir, ttl):
        def load(name):
            with open(os.path.join(data_dir, name), encoding="utf-8") as f:
                return json.load(f)
        self.ttl = ttl
        self.lock = threading.Lock()
        # Location tree: node id -> {_id, name, level (0 nation .. 4 polling unit), parent, children, ...}.
        self.nodes = {"": {"_id": "", "name": "", "level": 0, "parent": None, "children": []}}
        self.governorship = []
        for s in load("locations.json")["states"]:
            self._add(s["_id"], s["name"], "")
            if s.get("governorship"):
                self.governorship.append(s["_id"])
            for lga in s["lgas"]:
                self._add(lga["_id"], lga["name"], s["_id"])
                for w in lga["wards"]:
                    self._add(w["_id"], w["name"], lga["_id"])
                    for p in w["polling_units"]:
                        self._add(p["_id"], p["name"], w["_id"], int(p["registered"]))
        self._sum("")
        self.ward_ids = [n for n, v in self.nodes.items() if v["level"] == 3]
        self.parties = load("parties.json")
        self.party_ids = {p["_id"] for p in self.parties}
        self.types = load("incident_types.json")
        self.sponsors = load("sponsors.json")
        self.terms = load("terms.json")
        self.users = {}
        for u in load("users.json"):
            place = u.get("ward_id") or u.get("lga_id") or u.get("state_id") or ""
            self.users[u["_id"]] = {
                "_id": u["_id"], "first": u["first_name"], "last": u["last_name"], "anonymous": u.get("anonymous", ""),
                "email": u["email"].lower(), "mobile": u.get("mobile_number", ""), "password": u["password"],
                "role": int(u["role"]), "place": place, "is_ward_agent": bool(u.get("is_ward_agent"))}
        self.next_ward = 0
        self.access, self.refresh = {}, {}  # access -> (user id, issued, refresh); refresh -> (user id, access)
        self.results, self.incidents = {}, {}
        self.seq = 0

    # ---- locations ----
    def _add(self, nid, name, parent, registered=0):
        self.nodes[nid] = {"_id": nid, "name": name, "level": self.nodes[parent]["level"] + 1, "parent": parent,
                           "children": [], "registered": registered}
        self.nodes[parent]["children"].append(nid)

    def _sum(self, nid):
        n = self.nodes[nid]
        if n["children"]:
            n["registered"] = sum(self._sum(c) for c in n["children"])
        n["wards"] = [nid] if n["level"] == 3 else sum((self.nodes[c]["wards"] for c in n["children"]), [])
        return n["registered"]

    def path(self, nid):
        """Ids from the state down to nid (the nation, "", is left out)."""
        out = []
        while nid:
            out.insert(0, nid)
            nid = self.nodes[nid]["parent"]
        return out

    def ref(self, nid):
        return {"_id": nid, "name": self.nodes[nid]["name"]}

    def children(self, nid, level):
        if nid not in self.nodes or self.nodes[nid]["level"] != level:
            fail(400, "Unknown location id")
        return [self.ref(c) for c in self.nodes[nid]["children"]]

    def place_from_ids(self, q):
        """Most specific non-empty of state/lga/ward/poll ids; "" (the nation) when none is given."""
        place, level = "", 0
        for key, lvl in LEVEL_KEYS:
            if q.get(key):
                place, level = str(q[key]).upper(), lvl
        if place and (place not in self.nodes or self.nodes[place]["level"] != level):
            fail(400, "Unknown location id")
        return place

    def place_from_names(self, loc, level):
        """Walks state, lga, ward names (case-insensitive) down to the given level."""
        if not isinstance(loc, dict):
            fail(400, "location missing")
        nid = ""
        for key, lvl in LEVEL_KEYS[:level]:
            name = loc.get(key)
            if not isinstance(name, str) or not name.strip():
                fail(400, "location." + key + " missing")
            match = [c for c in self.nodes[nid]["children"]
                     if self.nodes[c]["name"].lower() == name.strip().lower()]
            if not match:
                fail(400, "Unknown " + key + ": " + name)
            nid = match[0]
        return nid

    # ---- users and tokens ----
    def user_json(self, u):
        p = self.path(u["place"]) + [""] * 3
        blank = {"_id": "", "name": ""}
        return {"_id": u["_id"], "name": {"first": u["first"], "last": u["last"]}, "anonymous": u["anonymous"],
                "role": u["role"], "email": u["email"], "mobile_number": u["mobile"],
                "state": self.ref(p[0]) if p[0] else blank, "lga": self.ref(p[1]) if p[1] else blank,
                "ward": self.ref(p[2]) if p[2] else blank, "is_ward_agent": u["is_ward_agent"]}

    def issue(self, uid):
        a, r = secrets.token_urlsafe(24), secrets.token_urlsafe(24)
        self.access[a] = (uid, time.monotonic(), r)
        self.refresh[r] = (uid, a)
        return {"access_token": a, "refresh_token": r}

    def bearer(self, header):
        token = header[7:].strip() if header and header[:7].lower() == "bearer " else ""
        entry = self.access.get(token)
        if not entry:
            fail(401, "Invalid access token")
        if time.monotonic() - entry[1] > self.ttl:
            del self.access[token]
            fail(401, "Access token expired")
        return self.users[entry[0]]

    def signup(self, req):
        f = req.form
        email = f.get("email", "").strip().lower()
        for key in ("first_name", "last_name", "email", "password"):
            if not f.get(key, "").strip():
                fail(400, key + " is required")
        if "@" not in email:
            fail(400, "Invalid email")
        if any(u["email"] == email for u in self.users.values()):
            fail(400, "Email already exists")
        ward = self.ward_ids[self.next_ward % len(self.ward_ids)]  # stand-in for the admin's posting
        self.next_ward += 1
        uid = secrets.token_hex(12)
        self.users[uid] = {"_id": uid, "first": f["first_name"].strip(), "last": f["last_name"].strip(),
                           "anonymous": f.get("anonymous", "").strip(), "email": email,
                           "mobile": f.get("mobile_number", "").strip(), "password": f["password"],
                           "role": 2, "place": ward, "is_ward_agent": False}
        return 200, {"message": "Sign up successful"}

    def login(self, req):
        f = req.form
        grant = f.get("grant_type")
        if grant == "password":
            email = f.get("username", "").strip().lower()
            u = next((u for u in self.users.values() if u["email"] == email), None)
            if not u or not secrets.compare_digest(u["password"].encode(), f.get("password", "").encode()):
                fail(400, "Invalid email or password")
            return 200, dict(self.issue(u["_id"]), user=self.user_json(u))
        if grant == "refresh_token":
            entry = self.refresh.pop(f.get("refresh_token", ""), None)
            if not entry:
                fail(400, "Invalid refresh token")
            self.access.pop(entry[1], None)
            return 200, self.issue(entry[0])
        fail(400, "Unsupported grant_type")

    def forget(self, req, email):
        email = unquote(email).strip().lower()
        if not any(u["email"] == email for u in self.users.values()):
            fail(400, "Email not found")
        return 200, {"message": "Password reset instructions were sent to " + email}

    # ---- results ----
    def find(self, etype, place):
        return next((r for r in self.results.values() if r["etype"] == etype and r["place"] == place), None)

    def locked(self, etype, place, exclude=None):
        """True when a super agent's result covers the place (its own place or one above it)."""
        above = [""] + self.path(place)
        return any(r["agent"] and r["etype"] == etype and r["place"] in above and r["_id"] != exclude
                   for r in self.results.values())

    def result_fields(self, b):
        if not isinstance(b, dict) or not isinstance(b.get("results"), list) or not b["results"]:
            fail(400, "results missing")
        votes = {}
        for it in b["results"]:
            v = count(it.get("vote")) if isinstance(it, dict) else None
            if v is None or it.get("party") not in self.party_ids or it["party"] in votes:
                fail(400, "Bad results entry")
            votes[it["party"]] = v
        acc, valid = count(b.get("accredited")), count(b.get("valid"))
        note, image = b.get("note") or "", b.get("image") or ""
        if acc is None or valid is None or not isinstance(note, str) or not isinstance(image, str):
            fail(400, "accredited, valid, note or image is bad")
        return {"votes": votes, "accredited": acc, "valid": valid, "note": note, "image": image}

    def result_json(self, r):
        return {"_id": r["_id"], "user": r["user"], "level": self.nodes[r["place"]]["level"],
                "results": [{"party": p, "vote": v} for p, v in r["votes"].items()],
                "accredited": r["accredited"], "valid": r["valid"], "note": r["note"], "image": r["image"],
                "total_voters": self.nodes[r["place"]]["registered"]}

    def post_result(self, req, etype, agent_path):
        u, b = req.user, req.json
        if agent_path and u["role"] != 3:
            fail(400, "Only super agents may post here")
        fields = self.result_fields(b)
        loc = b.get("location") if isinstance(b.get("location"), dict) else {}
        level = 3
        if agent_path:
            level = b.get("result_level")
            if level is None:
                level = 3 if loc.get("ward") else 2 if loc.get("lga") else 1 if loc.get("state") else 0
            if isinstance(level, bool) or not isinstance(level, int) or not 0 <= level <= 3:
                fail(400, "result_level must be 0..3")
        place = self.place_from_names(b.get("location") if level else {}, level)
        if etype == 2 and (not place or self.path(place)[0] not in self.governorship):
            fail(400, "No governorship election in this place")
        if self.find(etype, place) or self.locked(etype, place):
            fail(409, "A result for this place is already in and locked")
        self.seq += 1
        r = dict(fields, _id=secrets.token_hex(12), etype=etype, place=place, user=u["_id"], agent=u["role"] == 3,
                 seq=self.seq)
        self.results[r["_id"]] = r
        return 200, self.result_json(r)

    def update_result(self, req, etype, uid, rid, agent_path):
        if agent_path and req.user["role"] != 3:
            fail(400, "Only super agents may change results here")
        r = self.results.get(rid)
        if not r or r["etype"] != etype or r["user"] != uid or (not agent_path and uid != req.user["_id"]):
            fail(404, "Result not found")
        if self.locked(etype, r["place"], exclude=rid):
            fail(409, "This result is locked")
        r.update(self.result_fields(req.json))
        return 200, self.result_json(r)

    def tally(self, etype, place):
        """[votes per party, accredited, valid, wards reported] for a place, or None. A result sent for the
        place itself wins over the sum of the places below it."""
        r = self.find(etype, place)
        node = self.nodes[place]
        if r:
            return [dict(r["votes"]), r["accredited"], r["valid"], set(node["wards"])]
        if node["level"] >= 3:
            return None
        out = None
        for c in node["children"]:
            t = self.tally(etype, c)
            if t:
                out = out or [{}, 0, 0, set()]
                for p, v in t[0].items():
                    out[0][p] = out[0].get(p, 0) + v
                out[1] += t[1]
                out[2] += t[2]
                out[3] |= t[3]
        return out

    def party_rows(self, votes):
        total = sum(votes.values())
        rows, small = [], []
        for p in self.parties:
            v = votes.get(p["_id"], 0)
            row = {"short_name": p["short_name"], "full_name": p["full_name"], "color_hash": p["color_hash"],
                   "vote": v, "percent": pct(v, total)}
            (rows if total and v * 100 >= 5 * total else small).append(row)
        rows.sort(key=lambda x: -x["vote"])
        if small:
            v = sum(x["vote"] for x in small)
            rows.append({"short_name": "Others", "full_name": "Other parties", "color_hash": "#9E9E9E", "vote": v,
                         "percent": pct(v, total), "partiesData": [
                             {k: x[k] for k in ("short_name", "full_name", "vote", "percent")} for x in small]})
        return rows

    def get_results(self, req, etype):
        place = self.place_from_ids(req.query)
        if etype == 2 and not place:
            fail(400, "state is required for governorship results")
        t = self.tally(etype, place)
        if not t:
            return 204, None
        node = self.nodes[place]
        return 200, {"partyData": self.party_rows(t[0]), "totalVotes": node["registered"], "accredited": t[1],
                     "validVoters": t[2], "voteSubmitedPercent": pct(len(t[3]), len(node["wards"]))}

    def slider(self, req):
        out = []
        for etype, place, title in [(1, "", "Presidential Election")] + [
                (2, s, "Governorship Election - " + self.nodes[s]["name"]) for s in self.governorship]:
            t = self.tally(etype, place)
            if not t:
                continue
            votes, node = t[0], self.nodes[place]
            top = max(self.parties, key=lambda p: votes.get(p["_id"], 0))
            v = votes.get(top["_id"], 0)
            item = {"title": title, "electionType": etype, "totalVotes": node["registered"], "validVoters": t[2],
                    "voteSubmitedPercent": pct(len(t[3]), len(node["wards"])),
                    "leading": {"short_name": top["short_name"], "full_name": top["full_name"],
                                "color_hash": top["color_hash"], "vote": v, "percent": pct(v, sum(votes.values()))}}
            if place:
                item.update(stateId=place, stateName=node["name"])
            out.append(item)
        return 200, out

    def my_results(self, req, etype):
        mine = sorted((r for r in self.results.values()
                       if r["etype"] == etype and r["user"] == req.user["_id"] and r["place"]), key=lambda r: r["seq"])
        keys = ("state", "lga", "ward", "polling_unit")
        return 200, [{k: self.ref(n) for k, n in zip(keys, self.path(r["place"]))} for r in mine]

    def result_detail(self, req, etype):
        r = self.find(etype, self.place_from_ids(req.query))
        if not r or r["user"] != req.user["_id"]:
            return 204, None
        return 200, self.result_json(r)

    def total_voters(self, req):
        b = req.json if isinstance(req.json, dict) else fail(400, "JSON object expected")
        return 200, {"total_voters": self.nodes[self.place_from_ids(b)]["registered"]}

    def party_spread(self, etype, places, party_id):
        """Share of the votes cast that a party got in each place, and in how many it has more than 25%."""
        rows, leading = [], 0
        for place in places:
            t = self.tally(etype, place)
            votes = t[0] if t else {}
            v, total = votes.get(party_id, 0), sum(votes.values())
            leading += 1 if total and v * 100 > 25 * total else 0
            rows.append((self.nodes[place]["name"], pct(v, total)))
        return rows, leading

    def party_result(self, req, party_id):
        if party_id not in self.party_ids:
            fail(404, "Unknown party")
        states = self.nodes[""]["children"]
        rows, leading = self.party_spread(1, states, party_id)
        return 200, {"stateResult": [{"state": n, "resultPercent": p} for n, p in rows], "lgaResult": [],
                     "leadingIn": leading, "totalState": len(states), "totalLga": 0}

    def party_result_state(self, req, state_id, party_id):
        state_id = state_id.upper()
        if party_id not in self.party_ids or state_id not in self.governorship:
            fail(404, "Unknown party or no governorship election in this state")
        lgas = self.nodes[state_id]["children"]
        rows, leading = self.party_spread(2, lgas, party_id)
        return 200, {"stateResult": [], "lgaResult": [{"lga": n, "result": p} for n, p in rows],
                     "leadingIn": leading, "totalState": 0, "totalLga": len(lgas)}

    # ---- incidents and comments ----
    def person(self, uid, hide=False):
        u = self.users[uid]
        name = {"first": u["anonymous"], "last": ""} if hide else {"first": u["first"], "last": u["last"]}
        return {"anonymous": u["anonymous"], "name": name}

    def incident_json(self, i):
        t = next(t for t in self.types if t["_id"] == i["type"])
        sub = next(s for s in t["sub_categories"] if s["_id"] == i["sub"])
        p = self.path(i["place"])
        out = {"_id": i["_id"], "short_description": i["short_description"], "createdAt": i["createdAt"],
               "comments": len(i["comment_list"]), "view": i["view"], "isAnonymous": i["isAnonymous"],
               "user": self.person(i["user"], i["isAnonymous"]), "incident_type": {"name": t["name"], "hash": t["hash"]},
               "sub_categorie_id": {"name": sub["name"]}, "state": {"name": self.nodes[p[0]]["name"]},
               "images": list(i["images"]), "video": list(i["video"])}
        if len(p) > 1:
            out["lga"] = {"name": self.nodes[p[1]]["name"]}
        return out

    def post_incident(self, req):
        b = req.json if isinstance(req.json, dict) else fail(400, "JSON object expected")
        t = next((t for t in self.types if t["_id"] == b.get("incident_type")), None)
        if not t or b.get("sub_categorie_id") not in [s["_id"] for s in t["sub_categories"]]:
            fail(400, "Unknown incident_type or sub_categorie_id")
        loc = b.get("location") if isinstance(b.get("location"), dict) else fail(400, "location missing")
        level = 1
        while level < 4 and isinstance(loc.get(LEVEL_KEYS[level][0]), str) and loc[LEVEL_KEYS[level][0]].strip():
            level += 1
        place = self.place_from_names(loc, level)
        desc, anon = b.get("short_description", ""), b.get("isAnonymous", False)
        images, video = b.get("images") or [], b.get("video") or []
        if not isinstance(desc, str) or not isinstance(anon, bool) or not all(
                isinstance(x, list) and all(isinstance(k, str) for k in x) for x in (images, video)):
            fail(400, "Bad short_description, isAnonymous, images or video")
        self.seq += 1
        i = {"_id": secrets.token_hex(12), "seq": self.seq, "user": req.user["_id"], "type": t["_id"],
             "sub": b["sub_categorie_id"], "place": place, "short_description": desc, "isAnonymous": anon,
             "images": images, "video": video, "createdAt": now_iso(), "view": 0, "comment_list": []}
        self.incidents[i["_id"]] = i
        return 200, self.incident_json(i)

    def my_incidents(self, req):
        mine = [i for i in self.incidents.values() if i["user"] == req.user["_id"]]
        return 200, {"docs": [self.incident_json(i) for i in sorted(mine, key=lambda i: -i["seq"])]}

    def list_incidents(self, req):
        q = req.query
        items = list(self.incidents.values())
        if q.get("type"):
            items = [i for i in items if i["type"] == q["type"]]
        for key in ("state_id", "lga_id", "ward_id", "pu_id"):
            if q.get(key):
                items = [i for i in items if q[key].upper() in self.path(i["place"])]
        sort = {"2": lambda i: (-len(i["comment_list"]), -i["seq"]),
                "3": lambda i: (-i["view"], -i["seq"])}.get(q.get("sort"), lambda i: -i["seq"])
        page, limit = page_args(q)
        docs, pages = paginate(sorted(items, key=sort), page, limit)
        return 200, {"docs": [self.incident_json(i) for i in docs], "pages": pages, "page": page}

    def incident(self, incident_id, code=404):
        i = self.incidents.get(incident_id)
        return i if i else fail(code, "Unknown incident")

    def incident_detail(self, req, incident_id):
        i = self.incident(incident_id)
        i["view"] += 1
        return 200, self.incident_json(i)

    def comment_json(self, c):
        return {"_id": c["_id"], "text": c["text"], "createdAt": c["createdAt"], "user": self.person(c["user"])}

    def get_comments(self, req, incident_id):
        page, limit = page_args(req.query)
        docs, pages = paginate(self.incident(incident_id)["comment_list"][::-1], page, limit)
        return 200, {"docs": [self.comment_json(c) for c in docs], "pages": pages}

    def post_comment(self, req):
        i = self.incident(req.form.get("incident", ""), 400)
        text = req.form.get("text", "").strip()
        if not text:
            fail(400, "Comment text is empty")
        c = {"_id": secrets.token_hex(12), "text": text, "createdAt": now_iso(), "user": req.user["_id"]}
        i["comment_list"].append(c)
        return 200, self.comment_json(c)

    # ---- routing ----
    def routes(self):
        s = self
        nat = lambda: [s.ref(c) for c in s.nodes[""]["children"]]
        table = [
            ("POST", r"signup", False, s.signup),
            ("POST", r"login", False, s.login),
            ("GET", r"forget-password/([^/]+)", False, s.forget),
            ("GET", r"splash", False, lambda r: (200, {
                "party": s.parties, "incident_type": s.types, "state_presidential": nat(),
                "state_governor": [s.ref(x) for x in s.governorship]})),
            ("GET", r"slider/results", True, s.slider),
            ("GET", r"states", True, lambda r: (200, nat())),
            ("GET", r"lgas", True, lambda r: (200, s.children(r.query.get("state_id", "").upper(), 1))),
            ("GET", r"wards", True, lambda r: (200, s.children(r.query.get("lga_id", "").upper(), 2))),
            ("GET", r"polls", True, lambda r: (200, s.children(r.query.get("ward_id", "").upper(), 3))),
            ("GET", r"parties", True, lambda r: (200, s.parties)),
            ("GET", r"incident-types", True, lambda r: (200, s.types)),
            ("POST", r"total-voters", True, s.total_voters),
            ("GET", r"result/(presidential|governor)", True, lambda r, e: s.get_results(r, ETYPES[e])),
            ("POST", r"result/(presidential|governor)", True, lambda r, e: s.post_result(r, ETYPES[e], False)),
            ("POST", r"result/super-agent/(presidential|governor)", True,
             lambda r, e: s.post_result(r, ETYPES[e], True)),
            ("PUT", r"(governor|presidential)-result/user/([^/]+)/([^/]+)/([^/]+)/requests", True,
             lambda r, e, uid, rid, poll: s.update_result(r, ETYPES[e], uid, rid, False)),
            ("PUT", r"result-change/([^/]+)/user/([^/]+)/(governor|presidential)", True,
             lambda r, rid, uid, e: s.update_result(r, ETYPES[e], uid, rid, True)),
            ("GET", r"my-result/(presidential|governor)", True, lambda r, e: s.my_results(r, ETYPES[e])),
            ("GET", r"user/(presidential|governor)/result/detail", True, lambda r, e: s.result_detail(r, ETYPES[e])),
            ("POST", r"incidents", True, s.post_incident),
            ("GET", r"user/incidents", True, s.my_incidents),
            ("GET", r"incidents", True, s.list_incidents),
            ("GET", r"incidents/([^/]+)", True, s.incident_detail),
            ("GET", r"comment/([^/]+)", True, s.get_comments),
            ("POST", r"comment", True, s.post_comment),
            ("GET", r"state/([^/]+)/party/([^/]+)/result", True, s.party_result_state),
            ("GET", r"party/([^/]+)/result", True, s.party_result),
            ("GET", r"terms-condition", False, lambda r: (200, s.terms)),
            ("GET", r"sponsors", True, lambda r: (200, s.sponsors)),
        ]
        return [(m, re.compile(p), a, f) for m, p, a, f in table]


class Request:
    def __init__(self, query, raw):
        self.query, self.raw, self.user = query, raw, None

    @property
    def form(self):
        return {k: v[0] for k, v in parse_qs(self.raw.decode("utf-8", "replace"), keep_blank_values=True).items()}

    @property
    def json(self):
        try:
            return json.loads(self.raw.decode("utf-8") or "null")
        except ValueError:
            fail(400, "Body is not JSON")


def version_ok(value):
    try:
        parts = tuple(int(x) for x in (value or "").strip().split("."))
    except ValueError:
        return False
    return bool(value) and parts + (0,) * (3 - len(parts)) >= MIN_VERSION


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    store = None
    table = []

    def log_message(self, *args):  # keep stdout/stderr quiet; the caller only reads the LISTENING line
        pass

    def handle_any(self):
        url = urlsplit(self.path)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        path = url.path.strip("/")
        try:
            if not version_ok(self.headers.get("version")):
                fail(406, "Please update the app (version header missing or too old)")
            for method, pattern, auth, fn in self.table:
                m = pattern.fullmatch(path)
                if m and method == self.command:
                    break
            else:
                fail(404, "No such endpoint")
            req = Request(query, raw)
            with self.store.lock:
                if auth:
                    req.user = self.store.bearer(self.headers.get("Authorization"))
                code, body = fn(req, *[unquote(g) for g in m.groups()])
        except ApiError as e:
            code, body = e.code, {"message": e.message}
        except Exception as e:  # a bug in the stand-in: answer 500 instead of dropping the connection
            code, body = 500, {"message": "Server error: %r" % e}
        data = b"" if code == 204 else json.dumps(body).encode("utf-8")
        self.send_response(code)
        if code != 204:
            self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = handle_any


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in backend server for the app")
    ap.add_argument("--port", type=int, default=8080, help="0 picks a free port")
    ap.add_argument("--token-ttl", type=float, default=3600, help="access token lifetime in seconds")
    ap.add_argument("--data", default=os.path.join(here, "data"), help="folder with the seed *.json files")
    args = ap.parse_args()
    Handler.store = Store(args.data, args.token_ttl)
    Handler.table = Handler.store.routes()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("LISTENING %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
