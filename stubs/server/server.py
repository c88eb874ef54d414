#!/usr/bin/env python3
"""Stand-in for the publisher's servers, which can't be had here: the content server of the sample
publication (timelines list, feeds, story pages, search, edition files, the bolt_timeline.html and
bolt_storefront.html pages, bolt_properties.json and configuration bundles), its sign-in service
(form sign-in, token renewal, subscription verification, receipt linking and a web login with
implicit and PKCE flows) and the Google Play receipt verification endpoint.

HTTPS on BOLT_STUB_HOST:BOLT_STUB_PORT (default localhost:8443) with the certificate that start.sh
makes. Content comes from site/, accounts and store products from data/, configuration bundles are
zipped from the app's shipped bundle (src/main/assets/bundle). Start and stop it with start.sh and
stop.sh; see stubs/README.md for the endpoints.
"""
import base64
import hashlib
import hmac
import html
import io
import json
import os
import secrets
import socket
import ssl
import sys
import threading
import time
import urllib.parse
import zipfile
from email.utils import formatdate, parsedate_to_datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
SITE = os.path.join(HERE, 'site')
DATA = os.path.join(HERE, 'data')
RUN = os.environ.get('BOLT_STUB_RUN', os.path.join(HERE, 'run'))
BUNDLE = os.environ.get('BOLT_STUB_BUNDLE', os.path.join(HERE, '..', '..', 'src', 'main', 'assets', 'bundle'))
HOST = os.environ.get('BOLT_STUB_HOST', 'localhost')
PORT = int(os.environ.get('BOLT_STUB_PORT', '8443'))

TYPES = {'.json': 'application/json', '.html': 'text/html; charset=utf-8', '.css': 'text/css',
         '.js': 'application/javascript', '.png': 'image/png', '.wav': 'audio/wav', '.zip': 'application/zip'}


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b'=').decode()


def unb64url(text):
    return base64.urlsafe_b64decode(text + '=' * (-len(text) % 4))


class State:
    """What the stand-in holds while it runs: the settings a test may change, linked store
    purchases, PKCE codes. Tokens are signed, so they stay valid across restarts."""

    def __init__(self):
        self.lock = threading.Lock()
        self.secret = self._secret()
        self.reset()

    def reset(self):
        with self.lock:
            self.timelines = 'timelines.json'
            self.min_build_version = None
            self.token_ttl = int(os.environ.get('BOLT_STUB_TOKEN_TTL', '3600'))
            self.linked = {}
            self.codes = {}

    def _secret(self):
        path = os.path.join(RUN, 'secret')
        if not os.path.exists(path):
            os.makedirs(RUN, exist_ok=True)
            with open(path, 'w') as f:
                f.write(secrets.token_hex(32))
        with open(path) as f:
            return f.read().strip().encode()

    def token(self, email, kind, ttl=None):
        payload = {'e': email, 'k': kind, 'i': int(time.time()), 'n': secrets.token_hex(4)}
        if ttl:
            payload['x'] = int(time.time()) + ttl
        body = b64url(json.dumps(payload, separators=(',', ':')).encode())
        return body + '.' + b64url(hmac.new(self.secret, body.encode(), hashlib.sha256).digest())

    def read_token(self, token, kind, allow_expired=False):
        """The account email of a well-signed token of this kind, else None."""
        try:
            body, sig = (token or '').split('.')
            good = b64url(hmac.new(self.secret, body.encode(), hashlib.sha256).digest())
            if not hmac.compare_digest(sig, good):
                return None
            payload = json.loads(unb64url(body))
        except ValueError:
            return None
        if payload.get('k') != kind:
            return None
        if not allow_expired and payload.get('x') and payload['x'] < time.time():
            return None
        return payload.get('e')


STATE = State()


def load_json(path, default=None):
    try:
        with open(path) as f:
            return json.load(f)
    except (OSError, ValueError):
        return default


def account(email):
    for a in load_json(os.path.join(DATA, 'accounts.json'), {'accounts': []})['accounts']:
        if email and a['email'].lower() == email.strip().lower():
            return a
    return None


def timelines():
    return load_json(os.path.join(SITE, STATE.timelines), {'timelines': []}).get('timelines', [])


def feed_path(feed_id):
    for t in timelines():
        if t.get('id') == feed_id:
            return os.path.join(SITE, os.path.normpath(t['feed']))
    return os.path.join(SITE, 'feeds', os.path.basename(feed_id) + '.json')


def feed_stories(path):
    return load_json(path, {}).get('stories', [])


def story_for_page(url_path):
    """(feed id, story id) of the story whose page is at this path, from the feeds on the site."""
    folder = os.path.join(SITE, 'feeds')
    for name in sorted(os.listdir(folder)):
        for s in feed_stories(os.path.join(folder, name)):
            entry = s.get('entry', s)
            if entry.get('url') == url_path:
                return name[:-len('.json')], entry.get('id')
    return None


def receipts_from(encoded):
    """The purchases in a Base64 receipt: a JSON list of {"r": purchase JSON, "s": signature}."""
    try:
        items = json.loads(base64.b64decode(encoded or '', validate=False) or b'[]')
    except ValueError:
        return []
    purchases = []
    for item in items if isinstance(items, list) else []:
        r = item.get('r') if isinstance(item, dict) else None
        if isinstance(r, str):
            try:
                r = json.loads(r)
            except ValueError:
                r = None
        if isinstance(r, dict) and r.get('purchaseToken'):
            purchases.append(r)
    return purchases


def entitlements(purchases):
    """(active subscription SKUs, single products, ended subscription SKUs) that these purchases
    give now, by the store's products and periods."""
    store = load_json(os.path.join(DATA, 'store.json'), {'subscriptions': {}, 'products': []})
    now_ms = time.time() * 1000
    active, products, ended = [], [], []
    for p in purchases:
        skus = p.get('productIds') or [p.get('productId')]
        for sku in skus:
            if sku in store['subscriptions']:
                until = p.get('purchaseTime', 0) + store['subscriptions'][sku]['days'] * 86400000
                (active if until > now_ms and p.get('purchaseState', 0) == 0 else ended).append(sku)
            elif sku in store['products'] and p.get('purchaseState', 0) == 0:
                products.append(sku)
    return active, products, ended


def feeds_for_products(products):
    return [t['id'] for t in timelines()
            if (t.get('productidentifiers') or {}).get('googleplay') in products]


def subscription_xml(state, message='', issues=None, userinfo=None):
    out = ['<?xml version="1.0" encoding="UTF-8"?>',
           '<subscription state="%s" message="%s">' % (state, html.escape(message or '', quote=True))]
    if issues is not None:
        out.append('<issues>%s</issues>' % ''.join('<issue>%s</issue>' % html.escape(i) for i in issues))
    if userinfo:
        out.append('<userinfo>%s</userinfo>' % ''.join(
            '<category scheme="%s" term="%s"/>' % (html.escape(k, quote=True), html.escape(v, quote=True))
            for k, v in userinfo.items()))
    out.append('</subscription>')
    return '\n'.join(out) + '\n'


def account_subscription(email):
    """The verify answer for an account: its own state, or active when a linked Google
    subscription is; feeds of linked single purchases are its allowed issues."""
    a = account(email)
    if a is None:
        return subscription_xml('inactive', 'Unknown account', [])
    linked = STATE.linked.get(a['email'], {'active': [], 'products': []})
    if a['state'] == 'active' or linked['active']:
        return subscription_xml('active', a.get('message', '') if a['state'] == 'active' else '', None, a.get('userinfo'))
    return subscription_xml(a['state'], a.get('message', ''), feeds_for_products(linked['products']),
                            a.get('userinfo'))


def bundle_zip(version):
    """A configuration bundle for this version, zipped from the shipped bundle: version 2 is a good
    one (its News tab reads "Headlines"), version 3 has a config without live_domain."""
    if version not in (2, 3) or not os.path.isdir(BUNDLE):
        return None
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        for folder, dirs, files in os.walk(BUNDLE):
            dirs.sort()
            for name in sorted(files):
                path = os.path.join(folder, name)
                rel = os.path.relpath(path, BUNDLE).replace(os.sep, '/')
                with open(path, 'rb') as f:
                    data = f.read()
                if rel == 'config.json':
                    config = json.loads(data)
                    config['version'] = version
                    if version == 3:
                        del config['live_domain']
                    data = json.dumps(config, indent=2).encode()
                elif rel == 'strings.xml':
                    data = data.replace(b'<string name="menu_news">News</string>',
                                        b'<string name="menu_news">Headlines</string>')
                # A fixed date keeps the zip, and so its ETag, the same from one request to the next.
                z.writestr(zipfile.ZipInfo('bundle/' + rel, (2024, 1, 1, 0, 0, 0)), data, zipfile.ZIP_DEFLATED)
    return buf.getvalue()


def page(title, body):
    return ('<!DOCTYPE html>\n<html lang="en"><head><meta charset="utf-8">'
            '<meta name="viewport" content="width=device-width, initial-scale=1">'
            '<title>%s</title><link rel="stylesheet" href="/css/article.css"></head>'
            '<body><h1>%s</h1>%s</body></html>\n' % (html.escape(title), html.escape(title), body))


def login_form(fields, error=''):
    hidden = ''.join('<input type="hidden" name="%s" value="%s">' % (html.escape(k, quote=True), html.escape(v, quote=True))
                     for k, v in fields.items() if k in ('response_type', 'redirect_uri', 'code_challenge',
                                                          'code_challenge_method', 'state', 'client_id'))
    return page('Sign in', '%s<form method="post" action="/auth/weblogin/authorize">%s'
                           '<p><input type="email" name="email" placeholder="Email address"></p>'
                           '<p><input type="password" name="password" placeholder="Password"></p>'
                           '<p><button>Sign in</button></p></form>'
                % ('<p class="error">%s</p>' % html.escape(error) if error else '', hidden))


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'BoltStub/1'

    # ------------------------------------------------------------------ plumbing
    def params(self):
        query = dict(urllib.parse.parse_qsl(self.url.query, keep_blank_values=True))
        query.update(urllib.parse.parse_qsl(self.body.decode('utf-8', 'replace'), keep_blank_values=True))
        return query

    def send(self, status, body, ctype, headers=None, validators=True):
        if isinstance(body, str):
            body = body.encode('utf-8')
        headers = dict(headers or {})
        if status == 200 and validators and self.command in ('GET', 'HEAD'):
            etag = '"%s"' % hashlib.sha1(body).hexdigest()[:20]
            headers['ETag'] = etag
            if self.headers.get('If-None-Match') == etag:
                return self.send_bare(304, headers)
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in headers.items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def send_bare(self, status, headers=None):
        self.send_response(status)
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        if status != 304:  # a 304 has no body, and a Content-Length there would name the 200's length
            self.send_header('Content-Length', '0')
        self.end_headers()

    def xml(self, text, status=200):
        self.send(status, text, 'application/xml; charset=utf-8', {'Cache-Control': 'no-store'}, validators=False)

    def not_found(self):
        self.send(404, page('Not found', '<p>%s</p>' % html.escape(self.url.path)), TYPES['.html'], validators=False)

    def do_HEAD(self):
        self.do_GET()

    def do_POST(self):
        self.do_GET()

    def do_GET(self):
        self.url = urllib.parse.urlsplit(self.path)
        # A request body is always read, so the next request on a kept-alive connection starts clean.
        length = int(self.headers.get('Content-Length') or 0)
        self.body = self.rfile.read(length) if length else b''
        path = urllib.parse.unquote(self.url.path)
        parts = [p for p in path.split('/') if p]
        try:
            if path == '/timelines.json':
                return self.static('/' + STATE.timelines)
            if path == '/bolt_properties.json':
                return self.properties()
            if len(parts) == 5 and parts[:2] == ['bolt', 'config'] and parts[4] == 'bundle.zip':
                return self.bundle(parts[2])
            if len(parts) == 4 and parts[:2] == ['search', 'item'] and parts[3].endswith('.json'):
                return self.search(parts[2], parts[3][:-len('.json')])
            if parts[:2] == ['auth', 'pugpig'] and len(parts) == 3:
                return getattr(self, 'pugpig_' + parts[2], self.not_found)()
            if parts == ['auth', 'googleplay', 'verify_subscription']:
                return self.google_verify()
            if parts[:2] == ['auth', 'weblogin'] and len(parts) == 3:
                return getattr(self, 'weblogin_' + parts[2], self.not_found)()
            if parts[:1] == ['_stub'] and len(parts) == 2:
                return getattr(self, 'control_' + parts[1], self.not_found)()
            return self.static(path)
        except (BrokenPipeError, ConnectionResetError):
            pass

    # ------------------------------------------------------------------ content
    def static(self, path):
        if path.endswith('/'):
            path += 'index.html'
        full = os.path.normpath(os.path.join(SITE, path.lstrip('/')))
        if not full.startswith(SITE + os.sep) or not os.path.isfile(full):
            return self.not_found()
        with open(full, 'rb') as f:
            body = f.read()
        ext = os.path.splitext(full)[1]
        mtime = os.path.getmtime(full)
        headers = {'Last-Modified': formatdate(mtime, usegmt=True), 'Accept-Ranges': 'bytes',
                   'Cache-Control': 'max-age=0' if ext in ('.json', '.html') else 'max-age=3600'}
        if path.startswith('/articles/'):
            found = story_for_page(path)
            if found:
                headers['x-pugpig-edition'], headers['x-pugpig-page'] = found
        since = self.headers.get('If-Modified-Since')
        if since and not self.headers.get('If-None-Match'):
            try:
                if int(mtime) <= parsedate_to_datetime(since).timestamp():
                    return self.send_bare(304, headers)
            except (TypeError, ValueError):
                pass
        ranged = self.headers.get('Range', '')
        if ranged.startswith('bytes=') and '-' in ranged and ',' not in ranged:
            first, _, last = ranged[len('bytes='):].partition('-')
            start = int(first) if first else max(0, len(body) - int(last))
            end = int(last) if first and last else len(body) - 1
            if start >= len(body):
                return self.send_bare(416, {'Content-Range': 'bytes */%d' % len(body)})
            headers['Content-Range'] = 'bytes %d-%d/%d' % (start, end, len(body))
            return self.send(206, body[start:end + 1], TYPES.get(ext, 'application/octet-stream'), headers, False)
        self.send(200, body, TYPES.get(ext, 'application/octet-stream'), headers)

    def properties(self):
        props = load_json(os.path.join(SITE, 'bolt_properties.json'), {})
        if STATE.min_build_version:
            props.setdefault('min_supported_build_versions', {})['min_build_version_googleplay'] = STATE.min_build_version
        self.send(200, json.dumps(props, indent=2), TYPES['.json'], {'Cache-Control': 'max-age=0'})

    def bundle(self, version):
        data = bundle_zip(int(version)) if version.isdigit() else None
        if data is None:
            return self.not_found()
        self.send(200, data, TYPES['.zip'], {'Cache-Control': 'max-age=0'})

    def search(self, feed_id, story_id):
        for s in feed_stories(feed_path(feed_id)):
            if s.get('entry', s).get('id') == story_id:
                return self.send(200, json.dumps({'stories': [s]}, indent=1), TYPES['.json'], {'Cache-Control': 'max-age=0'})
        self.not_found()

    # ------------------------------------------------------------------ form sign-in service
    def pugpig_sign_in(self):
        q = self.params()
        a = account(q.get('email'))
        if a is None or not q.get('password') or q.get('password') != a['password']:
            return self.xml('<?xml version="1.0" encoding="UTF-8"?>\n<token/>\n')
        self.xml('<?xml version="1.0" encoding="UTF-8"?>\n<token>%s</token>\n' % STATE.token(a['email'], 'a', STATE.token_ttl))

    def pugpig_renew_token(self):
        email = STATE.read_token(self.params().get('token'), 'a', allow_expired=True)
        if email is None or account(email) is None:
            return self.xml('<?xml version="1.0" encoding="UTF-8"?>\n<token/>\n')
        self.xml('<?xml version="1.0" encoding="UTF-8"?>\n<token>%s</token>\n' % STATE.token(email, 'a', STATE.token_ttl))

    def pugpig_verify_subscription(self):
        token = self.params().get('token')
        email = STATE.read_token(token, 'a')
        if email is None:
            expired = STATE.read_token(token, 'a', allow_expired=True) is not None
            return self.xml(subscription_xml('invalid', 'Token expired' if expired else 'Unknown token'), 401)
        self.xml(account_subscription(email))

    def link(self):
        """Links the Google purchases of a receipt to the token's account; returns (email, error)."""
        q = self.params()
        email = STATE.read_token(q.get('token'), 'a')
        if email is None:
            return None, 'Sign in first.'
        active, products, _ = entitlements(receipts_from(q.get('receipt')))
        if not active and not products:
            return email, 'The receipt holds no current purchase.'
        with STATE.lock:
            known = STATE.linked.setdefault(account(email)['email'], {'active': [], 'products': []})
            known['active'] = sorted(set(known['active'] + active))
            known['products'] = sorted(set(known['products'] + products))
        return email, None

    def pugpig_register_googleplay_receipt(self):
        email, error = self.link()
        if error:
            return self.send(400, page('Subscription not linked', '<p>%s</p>' % html.escape(error)), TYPES['.html'], validators=False)
        self.send(200, page('Subscription linked', '<p>Your subscription is now linked to %s.</p>' % html.escape(email)),
                  TYPES['.html'], validators=False)

    def pugpig_receipt_postback_googleplay(self):
        email, error = self.link()
        if email is None:
            return self.xml(subscription_xml('inactive', error, []), 401)
        self.xml(account_subscription(email) if not error else subscription_xml('inactive', error, []), 200 if not error else 400)

    # ------------------------------------------------------------------ Google Play receipt verification
    def google_verify(self):
        active, products, ended = entitlements(receipts_from(self.params().get('receipt')))
        if active:
            return self.xml(subscription_xml('active'))
        message = 'Your Google Play subscription has ended.' if ended else ''
        self.xml(subscription_xml('inactive', message, products))

    # ------------------------------------------------------------------ web login (implicit and PKCE)
    def weblogin_sign_in(self):
        self.send(200, login_form(self.params()), TYPES['.html'], {'Cache-Control': 'no-store'}, validators=False)

    def weblogin_authorize(self):
        q = self.params()
        a = account(q.get('email'))
        redirect = q.get('redirect_uri', '')
        if a is None or q.get('password') != a['password']:
            return self.send(200, login_form(q, 'The email address or password is not right.'), TYPES['.html'],
                             {'Cache-Control': 'no-store'}, validators=False)
        if not redirect:
            return self.send(400, page('Sign in', '<p>No redirect_uri.</p>'), TYPES['.html'], validators=False)
        back = {}
        if q.get('response_type') == 'code':
            if not q.get('code_challenge'):
                return self.send(400, page('Sign in', '<p>No code_challenge.</p>'), TYPES['.html'], validators=False)
            code = secrets.token_urlsafe(16)
            with STATE.lock:
                STATE.codes[code] = (a['email'], q['code_challenge'], time.time() + 300)
            back['code'] = code
        else:
            back['access_token'] = STATE.token(a['email'], 'a', STATE.token_ttl)
            back['token_type'] = 'Bearer'
        if q.get('state'):
            back['state'] = q['state']
        location = redirect + ('&' if '?' in redirect else '?') + urllib.parse.urlencode(back)
        self.send(302, page('Signed in', '<p><a href="%s">Continue</a></p>' % html.escape(location, quote=True)),
                  TYPES['.html'], {'Location': location, 'Cache-Control': 'no-store'}, validators=False)

    def weblogin_token(self):
        q = self.params()
        email = None
        if q.get('grant_type') == 'authorization_code':
            with STATE.lock:
                email, challenge, until = STATE.codes.pop(q.get('code', ''), (None, None, 0))
            verifier = q.get('code_verifier', '')
            if email is None or until < time.time() or \
                    b64url(hashlib.sha256(verifier.encode()).digest()) != challenge:
                email = None
        elif q.get('grant_type') == 'refresh_token':
            email = STATE.read_token(q.get('refresh_token'), 'r')
        if email is None or account(email) is None:
            return self.send(400, json.dumps({'error': 'invalid_grant'}), TYPES['.json'], {'Cache-Control': 'no-store'}, False)
        self.send(200, json.dumps({'access_token': STATE.token(email, 'a', STATE.token_ttl), 'token_type': 'Bearer',
                                   'expires_in': STATE.token_ttl, 'refresh_token': STATE.token(email, 'r')}),
                  TYPES['.json'], {'Cache-Control': 'no-store'}, False)

    # ------------------------------------------------------------------ settings a test may change
    def control_state(self):
        q = self.params()
        with STATE.lock:
            if 'timelines' in q and os.path.isfile(os.path.join(SITE, os.path.basename(q['timelines']))):
                STATE.timelines = os.path.basename(q['timelines'])
            if 'min_build_version' in q:
                STATE.min_build_version = q['min_build_version'] or None
            if q.get('token_ttl', '').isdigit():
                STATE.token_ttl = int(q['token_ttl'])
            body = {'timelines': STATE.timelines, 'min_build_version': STATE.min_build_version,
                    'token_ttl': STATE.token_ttl, 'linked': STATE.linked}
        self.send(200, json.dumps(body, indent=2), TYPES['.json'], {'Cache-Control': 'no-store'}, False)

    def control_reset(self):
        STATE.reset()
        self.control_state()


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, address, context):
        self.context = context
        super().__init__(address, Handler)

    def finish_request(self, request, client_address):
        # The TLS handshake runs on the connection's own thread, so a slow client can't hold the rest up.
        request.settimeout(30)
        try:
            secure = self.context.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError) as e:
            sys.stderr.write('TLS handshake with %s failed: %s\n' % (client_address[0], e))
            return
        try:
            super().finish_request(secure, client_address)
        finally:
            try:
                secure.shutdown(socket.SHUT_RDWR)
            except OSError:
                pass
            secure.close()


def main():
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.environ.get('BOLT_STUB_CERT', os.path.join(RUN, 'cert.pem')),
                            os.environ.get('BOLT_STUB_KEY', os.path.join(RUN, 'key.pem')))
    server = Server((HOST, PORT), context)
    sys.stderr.write('stand-in content server on https://%s:%d/\n' % (HOST, PORT))
    sys.stderr.flush()
    server.serve_forever()


if __name__ == '__main__':
    main()
