#!/usr/bin/env python3
"""Stand-in for the backends the SDK calls (feedback API, legacy feedback, IMSDK sign-in,
M6 login and wallet servers). One HTTP server on 127.0.0.1:80; stubs/hosts maps their host
names to this machine. It keeps what it is sent and answers from that.
Test hooks: /stub/reply (a staff reply to a ticket), /stub/last (the last query of a path),
/stub/fail (the next request to a path, or to path#do, answers
500, with code=N the JSON {"code": N} with no data, or with code=empty an empty body), /stub/lock (an M6 user the login server
refuses, or with locked=0 takes again), /stub/popup (whether Popup.show offers a promotion), /stub/balance (a user's wallet),
/stub/memcache (the next answer of the wallet's status query), /stub/paid (a user whose orders the
status query answers paid; all others it answers unpaid)."""
import hashlib, json, os, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
FAQ = json.load(open(os.path.join(HERE, 'data', 'faq.json'), encoding='utf-8'))
lock = threading.Lock()
conversations = {}   # id -> {'status': int, 'pending': [messages not yet pulled], 'messages': [...]}
votes = []
last = {}            # path -> last query (dict)
failing = {}         # path or path#do -> None (the next request answers 500) or the code it answers
sessions = {}        # guid token -> login result
locked = set()       # M6 user ids the login server refuses
popup = {'show': 'false', 'notify': ''}
M6_KEY = 'm6-request-key'
wallets = {}         # M6 user id -> wallet balance
transactions = {}    # wallet transaction id -> order
memcache_next = []   # answers the memcache status query gives before the stored state
paid = set()         # M6 user ids whose orders a test marked paid


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def digest(*parts):
    return hashlib.md5('|'.join(parts).encode()).hexdigest()


def login_result(channel, user, **extra):
    token = digest('token', channel, user, str(time.time()))
    result = {'retCode': 1, 'retMsg': 'SUCCESS', 'channelId': int(channel), 'openId': digest('open', user)[:16],
              'guid': digest('guid', user)[:16], 'guidToken': token, 'guidTokenExpire': int(time.time()) + 86400}
    result.update(extra)
    sessions[token] = result
    return result


def m6_sig(*values):
    return hashlib.md5(('|'.join(values) + '|' + M6_KEY).encode()).hexdigest()


def m6(q):
    action = q.get('do')
    if action == 'Createv2.SendUserID':
        user, kind = q.get('userID', ''), q.get('type', '')
        if not user or not kind or q.get('sig') != m6_sig(q.get('timestamp', ''), user, kind):
            return {'returnCode': '-2', 'message': 'Invalid request'}
        if user in locked:
            return {'returnCode': '-5', 'message': 'Account locked'}
        session = digest('session', user, kind, str(time.time()))
        return {'returnCode': '1', 'message': '', 'data': json.dumps({'userID': user + '-' + kind, 'sessionID': session})}
    if action == 'Popup.show':
        return dict(popup)
    if action == 'Tracking.submitTracking':
        return {'returnCode': '1'}
    return None


def wallet(path, q):
    user = q.get('UserID', '')
    if path == '/wallet/balance':
        keys = ('UserID', 'appTransID', 'ItemID', 'ServerID', 'GameID', 'Amount', 'private_key')
        if q.get('Sig') != m6_sig(*(q.get(k, '') for k in keys)):
            return {'ErrorCode': '-2', 'Content': 'Invalid signature', 'wTransID': '', 'Embedded_data': ''}
        amount = int(q['Amount']) if q.get('Amount', '').isdigit() else 0
        if amount <= 0:
            return {'ErrorCode': '-1', 'Content': 'Invalid amount', 'wTransID': '', 'Embedded_data': ''}
        trans = 'W%d' % (len(transactions) + 1)
        transactions[trans] = {'user': user, 'amount': amount}
        embedded = json.dumps({'appTransID': q['appTransID'], 'ItemID': q['ItemID']})
        balance = wallets.get(user, 0)
        if balance >= amount:
            wallets[user] = balance - amount
            return {'ErrorCode': '3', 'Content': 'Paid %d from the wallet' % amount, 'wTransID': trans, 'Embedded_data': embedded}
        if balance > 0:
            return {'ErrorCode': '1', 'Content': 'The wallet holds %d of %d: pay with Zalo?' % (balance, amount),
                    'wTransID': trans, 'Embedded_data': embedded}
        return {'ErrorCode': '2', 'Content': 'Pay with Zalo', 'wTransID': trans, 'Embedded_data': embedded}
    if path == '/wallet/memcache':
        if q.get('Sig') != m6_sig(user, q.get('TransactionID', '')):
            return {'ErrorCode': '-2', 'Content': 'Invalid signature', 'ErrorCodeBilling': '0'}
        if memcache_next:
            return memcache_next.pop(0)
        order = transactions.get(q.get('TransactionID'))
        if order is None or order['user'] != user:
            return {'ErrorCode': '0', 'Content': 'Unknown transaction', 'ErrorCodeBilling': '0'}
        if user not in paid:
            return {'ErrorCode': '1', 'Content': 'Payment of %d not received' % order['amount'], 'ErrorCodeBilling': '0'}
        return {'ErrorCode': '1', 'Content': 'Payment of %d received' % order['amount'], 'ErrorCodeBilling': '3'}
    return None


def failure(code, msg):
    return {'retCode': code, 'retMsg': msg}


def auth(path, q):
    channel = q.get('iChannel', '')
    if path == '/auth/login':
        if channel == '0' and q.get('sGuestId'):
            return login_result(channel, 'guest:' + q['sGuestId'])
        if channel == '1' and q.get('Access_Token'):
            return login_result(channel, 'fb:' + q['Access_Token'])
        if channel == '3' and q.get('idToken') and q.get('authCode'):
            return login_result(channel, 'google:' + q['idToken'])
        return failure(-1, 'bad login request')
    if path == '/auth/logout':
        return {'retCode': 1, 'retMsg': 'SUCCESS'} if sessions.pop(q.get('sInnerToken'), None) else failure(-2, 'unknown token')
    if path == '/auth/bind':
        source = sessions.get(q.get('sInnerToken'))
        proof = q.get('BindAccess_token') or q.get('BindAuthCode')
        if source is None or source['openId'] != q.get('iOpenid'):
            return failure(-3, 'bind needs a valid guid login')
        if not proof:
            return failure(-4, 'bind needs the channel token')
        bound = dict(source)
        bound['channelId'] = int(q.get('iBindChannel', '0'))
        bound['channelToken'] = proof
        return bound
    return None


def feedback(path, q):
    if path.endswith('/pullFaq'):
        since = q.get('dtLastUpdate', '')
        entries = [e for e in FAQ.get(q.get('sLanguage'), []) if e['dtUpdate'] > since]
        return {'code': 0, 'data': [{'iFaqId': e['iFaqId'], 'sCategoryName': e['sCategoryName'], 'sFaqTitle': e['sFaqTitle'],
                                     'sUrl': 'http://feedback-api.example/faq/%s/%s.html' % (q.get('sLanguage'), e['iFaqId'])}
                                    for e in entries]}
    if path.endswith('/addFeedback'):
        if not q.get('sFeedbackContent') or not q.get('sOpenId'):
            return {'code': 1, 'msg': 'missing content'}
        message = {'sAuthor': q['sOpenId'], 'sContent': q['sFeedbackContent'], 'dtLastUpdate': now()}
        cid = int(q.get('iConversationId', '0'))
        if q.get('iNewOrOld') == '2':
            if cid not in conversations:
                return {'code': 2, 'msg': 'unknown conversation'}
        else:
            cid = len(conversations) + 1
            conversations[cid] = {'status': 2, 'pending': [], 'messages': []}
        conversations[cid]['messages'].append(message)
        return {'code': 0, 'msg': 'ok', 'data': {'iConversationId': cid}}
    if path.endswith('/voteFaq'):
        votes.append(q)
        return {'code': 0, 'data': []}
    if path.endswith('/pullReponse'):
        data = []
        for cid in filter(None, q.get('sConversationIdStr', '').split(',')):
            c = conversations.get(int(cid))
            if c is not None:
                data.append({'iConversationId': int(cid), 'iStatus': c['status'], 'aData': c['pending']})
                c['pending'] = []
        return {'code': 0, 'data': data}
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = url.query
        if self.command == 'POST':
            query += '&' + self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        q = {k: v[0] for k, v in parse_qs(query, keep_blank_values=True).items()}
        host = (self.headers.get('Host') or '').split(':')[0]
        with lock:
            last[url.path] = q
            if 'do' in q:
                last[url.path + '#' + q['do']] = q
            key = url.path + '#' + q.get('do', '')
            code = failing.pop(key if key in failing else url.path, 0)
            failed = code is None
            body = None if failed else b'' if code == 'empty' else {'code': int(code), 'msg': 'failed'} if code else self.route(host, url.path, q)
        if failed:
            self.send_error(500)
            return
        if body is None:
            self.send_error(404)
            return
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_POST = do_GET

    def route(self, host, path, q):
        if path == '/stub/reply':
            c = conversations.get(int(q.get('iConversationId', '0')))
            if c is None:
                return {'code': 1}
            c['status'] = int(q.get('iStatus', '1'))
            if q.get('sContent'):
                c['pending'].append({'sAuthor': 'GM', 'sContent': q['sContent'], 'dtLastUpdate': now()})
            return {'code': 0}
        if path == '/stub/balance':
            wallets[q.get('UserID')] = int(q.get('Balance', '0'))
            return {'code': 0}
        if path == '/stub/memcache':
            memcache_next.append({'ErrorCode': q.get('ErrorCode', '1'), 'Content': q.get('Content', ''),
                                  'ErrorCodeBilling': q.get('ErrorCodeBilling', '0')})
            return {'code': 0}
        if path == '/stub/paid':
            paid.add(q.get('UserID'))
            return {'code': 0}
        if path == '/stub/lock':
            (locked.add if q.get('locked', '1') == '1' else locked.discard)(q.get('userID'))
            return {'code': 0}
        if path == '/stub/popup':
            popup.update(show=q.get('show', 'false'), notify=q.get('notify', ''))
            return {'code': 0}
        if path == '/stub/fail':
            failing[q.get('path')] = q.get('code')
            return {'code': 0}
        if path == '/stub/last':
            return last.get(q.get('path'), {})
        if host == 'imsdk-auth.example':
            return auth(path, q)
        if host == 'feedback-api.example':
            if path.startswith('/faq/'):
                lang, page = path.split('/')[2:4]
                for e in FAQ.get(lang, []):
                    if e['iFaqId'] + '.html' == page:
                        return e['sPage'].encode('utf-8')
                return None
            return feedback(path, q)
        if host == 'm6-wallet.example':
            return wallet(path, q)
        if host == 'm6-login.example':
            return m6(q)
        if host == 'feedback.example':
            return {'code': 0} if q.get('sOpenId') is not None else {'code': 1}
        return None

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
