#!/usr/bin/env python3
# Stand-in for the app's backend (its API server, the update XML host and the download host), which cannot be had.
# A small working replacement: Python 3 standard library only, seed data in data.json beside this file, everything
# else (users, sessions by cookie, SMS codes by smsToken, favourites, orders, published pictures, head images) kept in
# memory. Every answer is computed from the data, the request and that state.
#   python3 server.py --port N [--update-version N] [--quiet]
# --port 0 takes any free port; once it listens the server prints "LISTENING <port>" on stdout. An SMS code is "sent"
# by printing "SMS <telNum> <code>" on stdout. Request logs go to stderr (none with --quiet).
# POST <any prefix>/<path> with a form body answers {"status", "msg", "data"} (1 ok, -1 not logged in, 0 failure).
# GET /images/<name>, /downloads/update_xml.xml and /downloads/quxue.apk; any other GET is 404. Requests are answered
# by path whatever the host, also when the request line holds an absolute URL (the server acting as an HTTP proxy).
import argparse, base64, hashlib, json, os, random, secrets, struct, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
IMAGES = os.path.join(HERE, 'images')
APK = os.path.join(HERE, 'downloads', 'quxue.apk')
COOKIE = 'QXSESSION'
RELOGIN = '请重新登陆'
NO_FILTER = ('', '0', '-1')


def md5pwd(pwd):
	# the app sends MD5("*ILOVE" + pwd + "QUXUE*") as 32 lower-case hex chars
	return hashlib.md5(('*ILOVE' + pwd + 'QUXUE*').encode('utf-8')).hexdigest()


def to_int(s, default):
	try:
		return int(str(s).strip())
	except (TypeError, ValueError):
		return default


class NeedLogin(Exception):
	pass


class Fail(Exception):
	pass


class Store:
	"""Seed data plus the in-memory state; one lock guards every request."""

	def __init__(self, path, update_version=None):
		with open(path, encoding='utf-8') as f:
			d = json.load(f)
		self.lock = threading.RLock()
		self.version = update_version if update_version is not None else d['update']['version']
		self.about = d['update']['about']
		self.areas = {a['areaId']: a for a in d['areas']}
		self.types = {t['courseTypeId']: t for t in d['courseTypes']}
		self.orgs = {o['orgId']: o for o in d['orgs']}
		self.teachers = {t['id']: t for t in d['teachers']}
		self.courses = {c['id']: c for c in d['courses']}
		self.users = {}
		for u in d['users']:
			self.users[u['userId']] = {'userId': u['userId'], 'phone': u['phone'], 'pwd': md5pwd(u['pwd']),
				'nick': u['nick'], 'head': 'images/' + u['head']}
		self.halls = list(d['halls'])  # newest first
		self.ads = d['ads']
		self.orders = list(d['orders'])  # newest first
		self.comments = d['comments']
		self.favorites = {u: {t: list(ids) for t, ids in f.items()} for u, f in d['favorites'].items()}
		self.sessions = {}  # cookie value -> userId
		self.sms = {}  # smsToken -> (telNum, code, time)
		self.uploads = {}  # image name -> bytes
		self.seq = 0

	def next_seq(self):
		self.seq += 1
		return self.seq

	# ----- model builders (keys are the app's Gson field names)
	def area_name(self, t):
		return self.areas[t['area']]['areaName']

	def teacher_courses(self, t):
		return [c for c in self.courses.values() if c['t'] == t['id']]

	def teacher(self, t):  # model.Teacher
		return {'teacherId': t['id'], 'teacherName': t['name'], 'teacherGoal': t['goal'], 'oneWord': t['word'],
			'headUrl': 'images/' + t['head'], 'areaName': self.area_name(t)}

	def teachers_info(self, t, host):  # model.TeachersInfo
		r = self.teacher(t)
		r['iconUrl'] = 'http://%s/images/%s' % (host, t['icon'])
		r['adeptDetails'] = [{'adeptName': a} for a in t['adept']]
		return r

	def course_info(self, c):  # model.CoursesInfo
		t = self.teachers[c['t']]
		return {'courseId': c['id'], 'courseName': c['name'], 'teacherName': t['name'], 'areaName': self.area_name(t),
			'courseAmount': c['price'], 'courseIconUrl': 'images/' + c['icon'], 'courseTimeTotal': c['total'],
			'courseFocusObj': c['focus'], 'courseTeachStyle': c['style'], 'listenTest': c['listen'],
			'courseInfo': c['info']}

	def org_info(self, o):  # model.OrgInfo
		return {'orgId': o['orgId'], 'orgName': o['orgName'], 'addr': o['addr'], 'orgIconUrl': 'images/' + o['icon'],
			'orgBusLicenseUrl': 'images/' + o['license'], 'orgContactPersonTel': o['tel'], 'orgInfo': o['info']}

	def order_info(self, o):  # model.OrderInfo
		c = self.courses[o['courseId']]
		return {'orderNo': o['orderNo'], 'orderType': o['orderType'], 'orderStatus': o['orderStatus'],
			'orderAmount': amount(o, c), 'courseAmount': c['price'], 'courseName': c['name'],
			'teacherName': self.teachers[c['t']]['name'], 'courseIconUrl': 'images/' + c['icon'],
			'courseNum': o['courseNum'], 'contactPhone': o['contactPhone'], 'stuName': o['stuName']}

	def user_info(self, u):  # model.UserInfo
		return {'userId': u['userId'], 'userNickName': u['nick'], 'headImg': u['head']}

	def hall(self, h, host):  # model.video.HallVideos
		u = self.users[h['userId']]
		return {'userId': u['userId'], 'userNickName': u['nick'], 'headImg': 'http://%s/%s' % (host, u['head']),
			'imgUrl': 'http://%s/images/%s' % (host, h['img']), 'imgHeight': h['h'], 'uerMind': h['mind'],
			'praiseTimes': h['praise'], 'commentTimes': h['comment']}

	def image_exists(self, name):
		return name in self.uploads or (safe_name(name) and os.path.isfile(os.path.join(IMAGES, name)))


def amount(o, c):
	# a trial lesson (3002) costs 5; otherwise count x price
	if o['orderType'] == '3002':
		return '5'
	return str(to_int(o['courseNum'], 1) * to_int(c['price'], 0))


def safe_name(name):
	return bool(name) and '/' not in name and '\\' not in name and not name.startswith('.')


def page(items, p):
	size = to_int(p.get('pageSize'), 10)
	size = size if size > 0 else 10
	index = max(to_int(p.get('pageIndex'), 1), 1)
	return items[(index - 1) * size:index * size], (len(items) + size - 1) // size


def decode_image(b64):
	"""Base64 (line breaks and all) -> (bytes, ext, width, height); Fail when it is no PNG or JPEG."""
	if not b64:
		raise Fail('请选择图片')
	try:
		raw = base64.b64decode(b64.replace(' ', '+'))
	except ValueError:
		raise Fail('图片数据错误')
	if raw[:8] == b'\x89PNG\r\n\x1a\n' and len(raw) >= 24:
		w, h = struct.unpack('>II', raw[16:24])
		return raw, 'png', w, h
	if raw[:2] == b'\xff\xd8':
		i = 2
		while i + 9 < len(raw):
			if raw[i] != 0xFF:
				i += 1
				continue
			m = raw[i + 1]
			if m in (0xD8, 0x01) or 0xD0 <= m <= 0xD7 or m == 0xFF:
				i += 1 if m == 0xFF else 2
				continue
			if 0xC0 <= m <= 0xCF and m not in (0xC4, 0xC8, 0xCC):
				h, w = struct.unpack('>HH', raw[i + 5:i + 9])
				return raw, 'jpg', w, h
			i += 2 + struct.unpack('>H', raw[i + 2:i + 4])[0]
		return raw, 'jpg', 0, 0
	raise Fail('图片格式错误')


# ----- the POST paths: f(store, params, request) -> (msg, data); raise Fail(msg) / NeedLogin
ROUTES = {}
AUTH = set()


def route(name, auth=False):
	def deco(f):
		ROUTES[name] = f
		if auth:
			AUTH.add(name)
		return f
	return deco


@route('login_url')
def login_url(s, p, r):
	u = next((u for u in s.users.values() if u['phone'] == p.get('userName', '').strip()), None)
	if u is None or u['pwd'] != p.get('userPwd', '').strip().lower():
		raise Fail('用户名或密码错误')
	r.start_session(u['userId'])
	return '登录成功', {'user': s.user_info(u)}


@route('register_phone_message_url')
def register_phone_message_url(s, p, r):
	tel, token = p.get('telNum', '').strip(), p.get('smsToken', '').strip()
	if len(tel) != 11 or not tel.isdigit() or tel[0] != '1':
		raise Fail('手机号码格式错误')
	if not token:
		raise Fail('缺少smsToken')
	if any(u['phone'] == tel for u in s.users.values()):
		raise Fail('该手机号已注册')
	code = '%06d' % random.randint(0, 999999)
	s.sms[token] = (tel, code, time.time())
	print('SMS %s %s' % (tel, code), flush=True)
	return '验证码已发送', None


@route('register_url')
def register_url(s, p, r):
	tel, token = p.get('userName', '').strip(), p.get('smsToken', '').strip()
	sent = s.sms.get(token)
	if sent is None or sent[0] != tel or sent[1] != p.get('registerCode', '').strip():
		raise Fail('验证码错误')
	if time.time() - sent[2] > 600:
		raise Fail('验证码已过期')
	if any(u['phone'] == tel for u in s.users.values()):
		raise Fail('该手机号已注册')
	pwd = p.get('userPwd', '').strip().lower()
	if not pwd:
		raise Fail('密码不能为空')
	uid = str(max(to_int(k, 0) for k in s.users) + 1)
	nick = p.get('userNickName', '').strip() or '趣学' + tel[-4:]
	u = {'userId': uid, 'phone': tel, 'pwd': pwd, 'nick': nick, 'head': 'images/head.png'}
	s.users[uid] = u
	del s.sms[token]
	r.start_session(uid)
	return '注册成功', s.user_info(u)


@route('set_pwd', True)
def set_pwd(s, p, r):
	u = r.user
	if p.get('oldPwd', '').strip().lower() != u['pwd']:
		raise Fail('原密码错误')
	new1, new2 = p.get('newPwd1', '').strip().lower(), p.get('newPwd2', '').strip().lower()
	if not new1 or new1 != new2:
		raise Fail('两次输入的新密码不一致')
	u['pwd'] = new1
	return '修改成功', None


@route('set_name', True)
def set_name(s, p, r):
	nick = p.get('userNickName', '').strip()
	if not nick:
		raise Fail('昵称不能为空')
	r.user['nick'] = nick
	return '修改成功', None


@route('set_head', True)
def set_head(s, p, r):
	raw, ext, w, h = decode_image(p.get('img2Base64', ''))
	name = 'head_%s_%d.%s' % (r.user['userId'], s.next_seq(), ext)
	s.uploads[name] = raw
	return '上传成功', 'images/' + name


@route('set_head_suc', True)
def set_head_suc(s, p, r):
	path = p.get('headImg', '').strip()
	if not path.startswith('images/') or not s.image_exists(path[7:]):
		raise Fail('头像不存在')
	r.user['head'] = path
	return '头像已更新', None


@route('publish', True)
def publish(s, p, r):
	raw, ext, w, h = decode_image(p.get('img2Base64', ''))
	name = 'pic_%s_%d.%s' % (r.user['userId'], s.next_seq(), ext)
	s.uploads[name] = raw
	# shown in a column about 360 px wide, clamped like the seed pictures
	height = min(max(int(360 * h / w), 150), 400) if w and h else 300
	item = {'userId': r.user['userId'], 'img': name, 'h': height, 'mind': p.get('userMind', '').strip(),
		'praise': '0', 'comment': '0'}
	s.halls.insert(0, item)
	return '发布成功', s.hall(item, r.host)


@route('get_home')
def get_home(s, p, r):
	ts = sorted(s.teachers.values(), key=lambda t: -float(t['goal']))
	items, total = page(ts, p)
	return '', {'teachers': [s.teachers_info(t, r.host) for t in items], 'pageTotal': total}


def has_code(lst, code):
	return code in lst.split(',')


@route('get_teachers')
def get_teachers(s, p, r):
	st = p.get('searchType', '1').strip() or '1'
	f = {k: p.get(k, '').strip() for k in ('keyword', 'orgId', 'teacherId', 'areaId', 'courseTypeId',
		'courseTeachStyle', 'orderType')}
	f = {k: v for k, v in f.items() if (v if k == 'keyword' else v not in NO_FILTER)}

	def course_ok(c):
		t = s.teachers[c['t']]
		return (('orgId' not in f or t.get('org') == f['orgId']) and ('teacherId' not in f or t['id'] == f['teacherId'])
			and ('areaId' not in f or t['area'] == f['areaId'])
			and ('courseTypeId' not in f or c['type'] == f['courseTypeId'])
			and ('courseTeachStyle' not in f or has_code(c['style'], f['courseTeachStyle'])))

	order = f.get('orderType')
	if st == '2':
		cs = [c for c in s.courses.values() if course_ok(c) and f.get('keyword', '') in c['name']]
		if order == '1':
			cs.sort(key=lambda c: -float(s.teachers[c['t']]['goal']))
		elif order in ('2', '3'):
			cs.sort(key=lambda c: to_int(c['price'], 0), reverse=order == '3')
		items, total = page(cs, p)
		return '', {'courses': [s.course_info(c) for c in items], 'pageTotal': total}
	if st != '1':
		raise Fail('searchType错误')
	by_course = 'courseTypeId' in f or 'courseTeachStyle' in f
	ts = [t for t in s.teachers.values() if f.get('keyword', '') in t['name']
		and ('orgId' not in f or t.get('org') == f['orgId']) and ('teacherId' not in f or t['id'] == f['teacherId'])
		and ('areaId' not in f or t['area'] == f['areaId'])
		and (not by_course or any(course_ok(c) for c in s.teacher_courses(t)))]
	if order == '1':
		ts.sort(key=lambda t: -float(t['goal']))
	elif order in ('2', '3'):
		low = lambda t: min([to_int(c['price'], 0) for c in s.teacher_courses(t)] or [0])
		ts.sort(key=low, reverse=order == '3')
	items, total = page(ts, p)
	return '', {'teachers': [s.teachers_info(t, r.host) for t in items], 'pageTotal': total}


def find(table, key, what):
	v = table.get(key)
	if v is None:
		raise Fail(what + '不存在')
	return v


def addr_of(s, t):
	# an org's address, else the centre of the teacher's area
	o = s.orgs.get(t.get('org', ''))
	if o:
		return {'addr': o['addr'], 'longitude': o['lon'], 'latitude': o['lat']}
	a = s.areas[t['area']]
	return {'addr': '北京市' + a['areaName'], 'longitude': a['lon'], 'latitude': a['lat']}


@route('get_course_info')
def get_course_info(s, p, r):
	c = find(s.courses, p.get('courseId', '').strip(), '课程')
	t = s.teachers[c['t']]
	o = s.orgs.get(t.get('org', ''))
	imgs = c.get('imgs') or [c['icon']]
	return '', {'teacher': s.teachers_info(t, r.host), 'course': s.course_info(c),
		'courseTypeName': s.types[c['type']]['courseTypeName'], 'addr': addr_of(s, t),
		'org': s.org_info(o) if o else None, 'courseImgs': [{'imgUrl': 'images/' + i} for i in imgs]}


@route('get_teacher_info')
def get_teacher_info(s, p, r):
	t = find(s.teachers, p.get('teacherId', '').strip(), '老师')
	return '', {'teacher': s.teachers_info(t, r.host), 'courses': [s.course_info(c) for c in s.teacher_courses(t)]}


@route('get_org_info')
def get_org_info(s, p, r):
	o = find(s.orgs, p.get('orgId', '').strip(), '机构')
	return '', {'org': s.org_info(o), 'teachers': [s.teacher(t) for t in s.teachers.values() if t.get('org') == o['orgId']],
		'addr': {'addr': o['addr'], 'longitude': o['lon'], 'latitude': o['lat']},
		'orgImgs': [{'imgUrl': 'images/' + i} for i in o['imgs']]}


@route('get_area')
def get_area(s, p, r):
	return None, [{'areaId': a['areaId'], 'areaName': a['areaName']} for a in s.areas.values()]


@route('get_course_type_details')
def get_course_type_details(s, p, r):
	return None, list(s.types.values())


FAV = {'1': ('courses', 'courses', '课程'), '2': ('teachers', 'teachers', '老师'), '3': ('orgs', 'orgs', '机构')}


def fav_args(s, p, r):
	ft = p.get('favoriteType', '').strip()
	if ft not in FAV:
		raise Fail('favoriteType错误')
	return ft, s.favorites.setdefault(r.user['userId'], {}).setdefault(ft, [])


@route('add_favorite', True)
def add_favorite(s, p, r):
	ft, ids = fav_args(s, p, r)
	fid = p.get('favoriteTypeId', '').strip()
	find(getattr(s, FAV[ft][0]), fid, FAV[ft][2])
	if fid in ids:
		return '已收藏', None
	ids.insert(0, fid)
	return '收藏成功', None


@route('remove_favorite', True)
def remove_favorite(s, p, r):
	ft, ids = fav_args(s, p, r)
	fid = p.get('favoriteTypeId', '').strip()
	if fid not in ids:
		raise Fail('未收藏')
	ids.remove(fid)
	return '取消收藏成功', None


@route('get_favorite', True)
def get_favorite(s, p, r):
	ft, ids = fav_args(s, p, r)
	table = getattr(s, FAV[ft][0])
	make = {'1': s.course_info, '2': s.teacher, '3': s.org_info}[ft]
	items = [make(table[i]) for i in ids if i in table]
	if p.get('isPage', '').strip() == '0':
		return '', {FAV[ft][1]: items, 'pageTotal': 1 if items else 0}
	items, total = page(items, p)
	return '', {FAV[ft][1]: items, 'pageTotal': total}


def my_orders(s, r):
	return [o for o in s.orders if o['userId'] == r.user['userId']]


@route('create_order', True)
def create_order(s, p, r):
	c = find(s.courses, p.get('courseId', '').strip(), '课程')
	ot = p.get('orderType', '').strip()
	if ot not in ('3001', '3002'):
		raise Fail('订单类型错误')
	if ot == '3002' and not c['listen']:
		raise Fail('该课程不支持试听')
	num = 1 if ot == '3002' else to_int(p.get('courseNum'), 0)
	if num < 1:
		raise Fail('请选择课时数量')
	phone, name = p.get('contactPhone', '').strip(), p.get('stuName', '').strip()
	if not phone or not name:
		raise Fail('请填写联系电话和学生姓名')
	o = {'orderNo': 'QX%s%03d' % (time.strftime('%Y%m%d%H%M%S'), s.next_seq() % 1000), 'userId': r.user['userId'],
		'orderType': ot, 'orderStatus': 0, 'courseId': c['id'], 'courseNum': str(num), 'contactPhone': phone,
		'stuName': name, 'stuAge': p.get('stuAge', '').strip()}
	s.orders.insert(0, o)
	return '下单成功', s.order_info(o)


@route('get_order_list', True)
def get_order_list(s, p, r):
	st = p.get('orderStatus', '').strip()
	os_ = [o for o in my_orders(s, r) if st in ('', '-1') or o['orderStatus'] == to_int(st, -2)]
	items, total = page(os_, p)
	return '', {'orders': [s.order_info(o) for o in items], 'pageTotal': total}


@route('get_order_info', True)
def get_order_info(s, p, r):
	no = p.get('orderNo', '').strip()
	o = next((o for o in my_orders(s, r) if o['orderNo'] == no), None)
	if o is None:
		raise Fail('订单不存在')
	return '', s.order_info(o)


def paid_courses(s, r):
	# the courses of the user's paid orders (status 1..5), newest first, each once
	seen = []
	for o in my_orders(s, r):
		if 1 <= o['orderStatus'] <= 5 and o['courseId'] not in seen:
			seen.append(o['courseId'])
	return [s.courses[i] for i in seen]


@route('my_course', True)
def my_course(s, p, r):
	items, total = page(paid_courses(s, r), p)
	return '', {'myCourses': [s.course_info(c) for c in items], 'pageTotal': total}


@route('my_teacher', True)
def my_teacher(s, p, r):
	tids = []
	for c in paid_courses(s, r):
		if c['t'] not in tids:
			tids.append(c['t'])
	items, total = page(tids, p)
	return '', {'teachers': [s.teachers_info(s.teachers[t], r.host) for t in items], 'pageTotal': total}


@route('my_comments', True)
def my_comments(s, p, r):
	cs = [c for c in s.comments if c['userId'] == r.user['userId']]
	items, total = page(cs, p)
	return '', {'comments': [{'courseId': c['courseId'], 'courseName': s.courses[c['courseId']]['name'],
		'commentContent': c['content'], 'commentTime': c['time']} for c in items], 'pageTotal': total}


@route('get_halls')
def get_halls(s, p, r):
	items, total = page(s.halls, p)
	return '', {'ads': [{'href': a['href'], 'imgUrl': 'http://%s/images/%s' % (r.host, a['img'])} for a in s.ads],
		'hallVideos': [s.hall(h, r.host) for h in items], 'pageTotal': total}


@route('get_videos')
def get_videos(s, p, r):
	uid = p.get('userId', '').strip()
	find(s.users, uid, '用户')
	items, total = page([h for h in s.halls if h['userId'] == uid], p)
	return '', {'videos': [s.hall(h, r.host) for h in items], 'pageTotal': total}


class Handler(BaseHTTPRequestHandler):
	protocol_version = 'HTTP/1.1'
	server_version = 'QuxueStub/1.0'
	store = None
	quiet = False

	def log_message(self, fmt, *args):
		if not self.quiet:
			sys.stderr.write('%s %s\n' % (self.log_date_time_string(), fmt % args))

	@property
	def host(self):
		return self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_address[1]

	def path_only(self):
		# works for "/x" and for an absolute URL in the request line (proxy use)
		return urlsplit(self.path).path or '/'

	def send(self, code, body, ctype, extra=()):
		self.send_response(code)
		self.send_header('Content-Type', ctype)
		self.send_header('Content-Length', str(len(body)))
		for k, v in extra:
			self.send_header(k, v)
		self.end_headers()
		if self.command != 'HEAD':
			self.wfile.write(body)

	def not_found(self):
		self.send(404, b'404 Not Found\n', 'text/plain; charset=utf-8')

	def do_GET(self):
		path = self.path_only()
		s = self.store
		if path.startswith('/images/'):
			name = path[8:]
			with s.lock:
				raw = s.uploads.get(name)
			if raw is None and safe_name(name) and os.path.isfile(os.path.join(IMAGES, name)):
				with open(os.path.join(IMAGES, name), 'rb') as f:
					raw = f.read()
			if raw is None:
				return self.not_found()
			return self.send(200, raw, 'image/jpeg' if name.endswith('.jpg') else 'image/png')
		if path == '/downloads/update_xml.xml':
			xml = ('<?xml version="1.0" encoding="utf-8"?>\n<update><version>%d</version>'
				'<url>http://%s/downloads/quxue.apk</url><about>%s</about></update>\n') % (s.version, escape(self.host), escape(s.about))
			return self.send(200, xml.encode('utf-8'), 'text/xml; charset=utf-8')
		if path == '/downloads/quxue.apk':
			with open(APK, 'rb') as f:
				return self.send(200, f.read(), 'application/vnd.android.package-archive')
		self.not_found()

	do_HEAD = do_GET

	def do_CONNECT(self):
		self.close_connection = True
		self.not_found()

	def read_params(self):
		n = to_int(self.headers.get('Content-Length'), 0)
		body = self.rfile.read(n).decode('utf-8', 'replace') if n > 0 else ''
		q = parse_qs(urlsplit(self.path).query, keep_blank_values=True)
		q.update(parse_qs(body, keep_blank_values=True))
		return {k: v[0] for k, v in q.items()}

	def session_id(self):
		for part in self.headers.get('Cookie', '').split(';'):
			k, _, v = part.strip().partition('=')
			if k == COOKIE:
				return v.strip().strip('"')
		return None

	def start_session(self, uid):
		token = secrets.token_hex(16)
		self.store.sessions[token] = uid
		self.cookie = token

	def do_POST(self):
		self.cookie, self.user = None, None  # the handler lives as long as the connection
		params = self.read_params()
		name = self.path_only().rstrip('/').rsplit('/', 1)[-1]
		f = ROUTES.get(name)
		if f is None:
			return self.reply(404, {'status': 0, 'msg': '无此接口', 'data': None})
		s = self.store
		with s.lock:
			try:
				if name in AUTH:
					self.user = s.users.get(s.sessions.get(self.session_id()))
					if self.user is None:
						raise NeedLogin()
				msg, data = f(s, params, self)
				out = {'status': 1, 'data': data} if msg is None else {'status': 1, 'msg': msg or '成功', 'data': data}
			except NeedLogin:
				out = {'status': -1, 'msg': RELOGIN, 'data': None}
			except Fail as e:
				out = {'status': 0, 'msg': str(e), 'data': None}
		self.reply(200, out)

	def reply(self, code, obj):
		extra = [('Set-Cookie', '%s=%s; Path=/' % (COOKIE, self.cookie))] if self.cookie else []
		body = json.dumps(obj, ensure_ascii=False).encode('utf-8')
		self.send(code, body, 'application/json; charset=utf-8', extra)

	do_PUT = do_DELETE = lambda self: self.not_found()


def main():
	ap = argparse.ArgumentParser(description='Stand-in for the quxue app backend.')
	ap.add_argument('--port', type=int, default=8080, help='port to listen on; 0 = any free port')
	ap.add_argument('--bind', default='127.0.0.1', help='address to listen on')
	ap.add_argument('--update-version', type=int, default=None, help='version in the update XML (default: data.json)')
	ap.add_argument('--data', default=os.path.join(HERE, 'data.json'), help='seed data file')
	ap.add_argument('--quiet', action='store_true', help='no request log on stderr')
	a = ap.parse_args()
	Handler.store = Store(a.data, a.update_version)
	Handler.quiet = a.quiet
	httpd = ThreadingHTTPServer((a.bind, a.port), Handler)
	httpd.daemon_threads = True
	print('LISTENING %d' % httpd.server_address[1], flush=True)
	try:
		httpd.serve_forever()
	except KeyboardInterrupt:
		pass
	finally:
		httpd.server_close()


if __name__ == '__main__':
	main()
