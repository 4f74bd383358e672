// Stand-in for the app's backend: the views of stored rows under the field names the app reads
// (cook, user, neighbourhood, dish, group buy, order) and the checkout arithmetic.
package stubs.server;

import java.util.*;

import static stubs.server.Store.*;

class Shop {
	final Store s;

	Shop(Store s) {
		this.s = s;
	}

	// ---- people and places ----

	Map<String, Object> cookRow(Map<String, Object> c) {
		Map<String, Object> r = copy(c);
		Map<String, Object> n = s.get("nei", c.get("nid"));
		r.put("cid", c.get("id"));
		r.put("cname", c.get("phone"));
		r.put("nname", n == null ? "" : n.get("name"));
		r.put("naddr", n == null ? "" : n.get("address"));
		r.put("rate", rate("cid", c.get("id")));
		r.put("sellcount", sellCount(toInt(c.get("id"))));
		r.put("sellnum", r.get("sellcount"));
		r.put("dianpingNum", s.where("dianpin", d -> toInt(d.get("cid")) == toInt(c.get("id"))).size());
		r.put("health", str(c.get("healthpic")).isEmpty() ? 0 : 1);
		r.put("pbfoods_num", s.by("food", "cid", c.get("id")).size());
		return r;
	}

	Map<String, Object> userRow(Map<String, Object> u) {
		Map<String, Object> r = copy(u);
		Map<String, Object> n = s.get("nei", u.get("nid"));
		r.put("uid", u.get("id"));
		r.put("nickname", u.get("uname"));
		r.put("name", u.get("uname"));
		r.put("nname", n == null ? "" : n.get("name"));
		r.put("naddr", n == null ? "" : n.get("address"));
		r.put("nlat", n == null ? "" : n.get("lat"));
		r.put("nlng", n == null ? "" : n.get("lng"));
		r.put("bal", money(s.bal(str(u.get("phone")))));
		return r;
	}

	/** A neighbourhood as the place-search rows the app reads (uid = the neighbourhood id). */
	Map<String, Object> neiRow(Map<String, Object> n, double lat, double lng) {
		Map<String, Object> r = copy(n);
		int id = toInt(n.get("id"));
		r.put("uid", id);
		r.put("nid", id);
		r.put("n_name", n.get("name"));
		r.put("p_name", n.get("name"));
		r.put("naddr", n.get("address"));
		r.put("location", row("lat", n.get("lat"), "lng", n.get("lng")));
		if (lat != 0 || lng != 0)
			r.put("distance", Math.round(metres(lat, lng, num(n.get("lat")), num(n.get("lng")))));
		List<Map<String, Object>> cooks = new ArrayList<>();
		for (Map<String, Object> c : s.by("cook", "nid", id))
			cooks.add(row("cid", c.get("id"), "nickname", c.get("nickname"), "pic", c.get("pic")));
		r.put("cooks", cooks);
		r.put("ccount", cooks.size());
		r.put("ntxt", cooks.isEmpty() ? "还没有小铺" : cooks.size() + "家小铺");
		return r;
	}

	// ---- dishes ----

	double rate(String key, Object id) {
		List<Map<String, Object>> l = s.by("dianpin", key, id);
		double sum = 0;
		for (Map<String, Object> d : l)
			sum += num(d.get("star_rating"));
		return l.isEmpty() ? 5 : Math.round(sum / l.size() * 10) / 10.0;
	}

	int sellCount(int cid) {
		int n = 0;
		for (Map<String, Object> f : s.by("food", "cid", cid))
			n += toInt(f.get("sellnum"));
		return n;
	}

	List<Map<String, Object>> kinds(Map<String, Object> f) {
		Object k = f.get("kinds");
		return k instanceof List ? (List<Map<String, Object>>) k : new ArrayList<>();
	}

	Map<String, Object> kind(Map<String, Object> f, String name) {
		for (Map<String, Object> k : kinds(f))
			if (str(k.get("kind_name")).equals(name))
				return k;
		return null;
	}

	/** Stock of the dish or of its kind; -1 = no limit. */
	int stock(Map<String, Object> f, String kind) {
		Map<String, Object> k = kind(f, kind);
		return k != null && k.containsKey("knum") ? toInt(k.get("knum")) : toInt(f.get("num"));
	}

	void takeStock(Map<String, Object> f, String kind, int n) {
		Map<String, Object> k = kind(f, kind);
		if (k != null && toInt(k.get("knum")) >= 0)
			k.put("knum", toInt(k.get("knum")) - n);
		if (toInt(f.get("num")) >= 0)
			f.put("num", Math.max(0, toInt(f.get("num")) - n));
	}

	List<Map<String, Object>> activeHps(Object fid) {
		return s.where("hp", h -> str(h.get("fid")).equals(str(fid)) && expire(h) == 1);
	}

	/** Ends a group buy whose time is up: done when the least count was reached, else dissolved and refunded. */
	int expire(Map<String, Object> h) {
		if (toInt(h.get("status")) == 1 && toLong(h.get("etime")) < System.currentTimeMillis()) {
			int n = 0;
			for (Map<String, Object> o : s.where("order", o -> toInt(o.get("hid")) == toInt(h.get("id")) && toInt(o.get("status")) > 0))
				n += toInt(o.get("num"));
			h.put("status", n >= toInt(h.get("num")) ? 2 : -1);
			h.put("utime", h.get("etime"));
			if (toInt(h.get("status")) == -1)
				for (Map<String, Object> o : s.by("order", "hid", h.get("id")))
					if (toInt(o.get("status")) == 1)
						Cook.cancel(o, "伙拼未成团");
		}
		return toInt(h.get("status"));
	}

	String pic(Map<String, Object> f) {
		List<String> l = split(f.get("pics"), ",");
		return l.isEmpty() ? s.base + "img/food.png" : l.get(0);
	}

	String vodurl(Map<String, Object> f) {
		String v = str(f.get("videoId"));
		for (String name : s.files.keySet())
			if (!v.isEmpty() && name.startsWith(v + "-"))
				return s.base + "files/" + name;
		return "";
	}

	/** The position used for distances: given lat/lng, else the bound neighbourhood (bnid / nid). */
	double[] pos(P p) {
		if (p.d("lat") != 0 || p.d("lng") != 0)
			return new double[] { p.d("lat"), p.d("lng") };
		Map<String, Object> n = s.get("nei", p.has("bnid") ? p.s("bnid") : "-1");
		if (n == null && p.uid() > 0 && s.get("user", p.uid()) != null)
			n = s.get("nei", s.get("user", p.uid()).get("nid"));
		return n == null ? null : new double[] { num(n.get("lat")), num(n.get("lng")) };
	}

	Map<String, Object> foodRow(Map<String, Object> f, double[] pos, int uid) {
		Map<String, Object> r = copy(f);
		Map<String, Object> c = s.get("cook", f.get("cid"));
		Map<String, Object> n = c == null ? null : s.get("nei", c.get("nid"));
		int id = toInt(f.get("id"));
		r.remove("kinds");
		r.put("fsid", id);
		r.put("fid", id);
		r.put("pic", pic(f));
		r.put("imgsrc", pic(f));
		r.put("price", money(num(f.get("price"))));
		r.put("price_str", money(num(f.get("price"))) + "元/" + str(f.get("price_des")));
		r.put("sellcount", f.get("sellnum"));
		r.put("rate", rate("fsid", id));
		r.put("dianpingNum", s.by("dianpin", "fsid", id).size());
		int kd = 0;
		for (Map<String, Object> k : kinds(f))
			kd = Math.max(kd, toInt(k.get("kdtype")));
		r.put("kdtype", kd);
		List<Map<String, Object>> hps = activeHps(id);
		r.put("hp_num", hps.size());
		r.put("hg_num", 0);
		r.put("hid", hps.isEmpty() ? -1 : hps.get(0).get("id"));
		r.put("is_hp_toHpdetail", hps.size() == 1 ? "true" : "false");
		r.put("vodurl", vodurl(f));
		r.put("vodimg", r.get("vodurl").toString().isEmpty() ? "" : pic(f));
		r.put("hasprocd", s.where("foodmake", m -> inList(m.get("fids"), id)).isEmpty() ? 0 : 1);
		List<Integer> tags = new ArrayList<>();
		if (System.currentTimeMillis() - toLong(f.get("ctime")) < 3 * DAY)
			tags.add(1);
		if (toInt(f.get("sellnum")) >= 100)
			tags.add(2);
		if (!hps.isEmpty())
			tags.add(4);
		r.put("tags", tags);
		r.put("is_sellout", stock(f, null) == 0 ? 1 : 0);
		r.put("kind", f.containsKey("kind") ? f.get("kind") : 1);
		if (c != null) {
			r.put("nickname", c.get("nickname"));
			r.put("cpic", c.get("pic"));
			r.put("cook_pic", c.get("pic"));
			r.put("nid", c.get("nid"));
			r.put("nname", n == null ? "" : n.get("name"));
			r.put("lat", c.get("lat"));
			r.put("lng", c.get("lng"));
			if (pos != null) {
				double m = metres(pos[0], pos[1], num(c.get("lat")), num(c.get("lng")));
				r.put("dis_m", Math.round(m));
				r.put("distance", disTxt(m));
				r.put("dic", disTxt(m));
			}
		}
		if (uid > 0)
			r.put("isfav", s.where("fav", v -> toInt(v.get("uid")) == uid && toInt(v.get("fid")) == id).isEmpty() ? "false" : "true");
		return r;
	}

	List<Map<String, Object>> foodRows(List<Map<String, Object>> l, double[] pos, int uid) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> f : l)
			out.add(foodRow(f, pos, uid));
		return out;
	}

	/** Dishes on sale (pstatus 1) of open shops. */
	List<Map<String, Object>> live() {
		return s.where("food", f -> toInt(f.get("pstatus")) == 1);
	}

	// ---- group buys ----

	Map<String, Object> hpRow(Map<String, Object> h) {
		expire(h);
		Map<String, Object> r = copy(h);
		Map<String, Object> f = s.get("food", h.get("fid"));
		Map<String, Object> c = s.get("cook", h.get("cid"));
		int hid = toInt(h.get("id"));
		r.put("hid", hid);
		r.put("group_id", toInt(h.get("is_group")) == 1 ? hid : "");
		r.put("hgid", toInt(h.get("is_group")) == 1 ? hid : "");
		List<String> prices = split(h.get("hp_price_s"), "┬"), old = split(h.get("hp_price_s_old"), "┬");
		r.put("hp_price", prices.isEmpty() ? 0 : money(num(prices.get(0))));
		r.put("price_now", r.get("hp_price"));
		r.put("old_price", old.isEmpty() ? 0 : money(num(old.get(0))));
		r.put("price", r.get("hp_price"));
		// the kinds of the dish the row names (a picture-and-text group's kinds go with its dishes, fids)
		List<String> hpKinds = split(h.get("hp_kind_name_s"), "┬"), fids = split(h.get("fids"), "┬");
		for (int j = hpKinds.size() - 1; j >= 0; j--)
			if (hpKinds.get(j).isEmpty() || toInt(h.get("is_group")) == 1 && !(j < fids.size() && fids.get(j).equals(str(h.get("fid")))))
				hpKinds.remove(j);
		r.put("food_kind", String.join(",", hpKinds));
		r.put("utime", h.containsKey("utime") ? h.get("utime") : h.get("etime"));
		// the time the group took, from its start to its end (utime, once it has ended)
		long took = toLong(r.get("utime")) - toLong(h.get("ctime"));
		r.put("take_time", took / DAY + "天" + took % DAY / 3600000 + "小时");
		r.put("hp_step_time", Math.max(0, (toLong(h.get("etime")) - toLong(h.get("ctime"))) / MIN));
		r.put("ids", h.get("sel_ids"));
		r.put("is_hp_toHpdetail", "true");
		if (f != null) {
			r.put("fname", f.get("fname"));
			r.put("pic", pic(f));
			r.put("fpic", pic(f));
			r.put("price_des", f.get("price_des"));
			r.put("finfo", f.get("finfo"));
			// the kinds that the group offers, at its own prices
			List<Map<String, Object>> kinds = new ArrayList<>();
			for (String name : hpKinds) {
				Map<String, Object> k = kind(f, name);
				double price = hpPrice(h, f.get("id"), name);
				if (k != null && price >= 0) {
					k = copy(k);
					k.put("price", money(price));
					kinds.add(k);
				}
			}
			r.put("kinds", kinds);
			int kd = 0;
			for (Map<String, Object> k : kinds)
				kd = Math.max(kd, toInt(k.get("kdtype")));
			r.put("kdtype", kd);
		}
		r.put("price_str", r.get("hp_price") + "元/" + str(r.get("price_des")));
		if (c != null) {
			r.put("nickname", c.get("nickname"));
			r.put("cpic", c.get("pic"));
		}
		List<Map<String, Object>> buyers = new ArrayList<>();
		List<String> names = new ArrayList<>();
		int n = 0;
		for (Map<String, Object> o : s.where("order", o -> toInt(o.get("hid")) == hid && toInt(o.get("status")) > 0)) {
			Map<String, Object> u = s.get("user", o.get("uid"));
			n += toInt(o.get("num"));
			buyers.add(row("uid", o.get("uid"), "uname", u == null ? "" : u.get("uname"), "pic", u == null ? "" : u.get("pic"),
					"num", o.get("num"), "ctime", o.get("ctime")));
			names.add(u == null ? "" : str(u.get("uname")));
		}
		r.put("buy_num", n);
		r.put("buyers", buyers);
		r.put("allbuyers", names);
		r.put("canBuyNum", toInt(h.get("max_num")) > 0 ? toInt(h.get("max_num")) - n : 9999);
		int st = toInt(h.get("status"));
		r.put("stat_txt", st == 1 ? "进行中 已拼" + n + "份" : st == 2 ? "已成功" : "已结束");
		r.put("tit", str(h.get("tit")).isEmpty() ? h.get("hname") : h.get("tit"));
		r.put("desc", h.get("hp_desc"));
		r.put("turl", s.base + "hp?hid=" + hid);
		return r;
	}

	/** Unit price of a dish kind inside a group buy (the hp kind lists are ┬-joined); -1 for a kind that the group doesn't offer. */
	double hpPrice(Map<String, Object> h, Object fid, String kind) {
		List<String> names = split(h.get("hp_kind_name_s"), "┬"), prices = split(h.get("hp_price_s"), "┬");
		List<String> fids = split(h.get("fids"), "┬");
		boolean group = toInt(h.get("is_group")) == 1;
		if (!group && names.isEmpty()) // one price, no kinds
			return num(prices.isEmpty() ? 0 : prices.get(0));
		for (int j = 0; j < (group ? fids.size() : names.size()); j++)
			if ((!group || fids.get(j).equals(str(fid))) && (j < names.size() ? names.get(j) : "").equals(str(kind).trim()))
				return num(j < prices.size() ? prices.get(j) : 0);
		return -1;
	}

	// ---- orders ----

	static final Map<Integer, String> STATUS = new HashMap<>();
	static {
		STATUS.put(0, "待付款");
		STATUS.put(1, "待出货");
		STATUS.put(4, "已出货");
		STATUS.put(2, "待点评");
		STATUS.put(3, "已点评");
		STATUS.put(-1, "已取消");
		STATUS.put(-3, "已支付已取消");
	}

	Map<String, Object> orderRow(Map<String, Object> o, boolean forCook) {
		Map<String, Object> r = copy(o);
		Map<String, Object> c = s.get("cook", o.get("cid")), u = s.get("user", o.get("uid"));
		int st = toInt(o.get("status"));
		r.put("oid", o.get("id"));
		r.put("status_name", toInt(o.get("is_apply_cancel")) == 1 && st == 1 ? "申请取消中" : STATUS.getOrDefault(st, ""));
		r.put("uname", u == null ? "" : str(o.get("uname_remark")).isEmpty() ? u.get("uname") : o.get("uname_remark"));
		r.put("uname_old", u == null ? "" : u.get("uname"));
		r.put("upic", u == null ? "" : u.get("pic"));
		r.put("cname", c == null ? "" : c.get("nickname"));
		r.put("nickname", r.get("cname"));
		r.put("pic", forCook ? r.get("upic") : c == null ? "" : c.get("pic"));
		r.put("fapic", o.get("fpic"));
		r.put("phone", forCook ? (u == null ? "" : u.get("phone")) : c == null ? "" : c.get("phone"));
		r.put("food_price", o.get("price"));
		Map<String, Object> f = s.get("food", o.get("fsid"));
		r.put("price_des", f == null ? "" : f.get("price_des"));
		r.put("price_food", money(num(o.get("price")) * toInt(o.get("num"))));
		r.put("price_double", r.get("pay_price"));
		r.put("fee", o.get("byfee"));
		r.put("fname_o", o.get("fname"));
		r.put("food_kind_o", o.get("food_kind"));
		r.put("oname", str(o.get("fname")) + (str(o.get("food_kind")).isEmpty() ? "" : "(" + o.get("food_kind") + ")") + " x" + o.get("num")
				+ "  ￥" + o.get("pay_price"));
		String put = toInt(o.get("supply_type")) == 2 ? "快递到家" + (str(o.get("kd_num")).isEmpty() ? "" : " 单号:" + o.get("kd_num"))
				: "取货点: " + str(o.get("sel_addr"));
		r.put("put_log", put);
		r.put("put_type", toInt(o.get("supply_type")) == 2 ? "快递" : "自取");
		r.put("gettime", str(o.get("sel_addr")));
		r.put("isCanCancel", st == 1 && toInt(o.get("is_apply_cancel")) == 0 ? "true" : "false");
		r.put("hasRed", 0);
		r.put("utime", o.containsKey("utime") ? o.get("utime") : o.get("ctime"));
		r.put("timestr", date(toLong(o.get("ctime")), "MM-dd HH:mm"));
		r.put("odate", date(toLong(o.get("ctime")), "yyyy-MM-dd"));
		Map<String, Object> d = s.get("dianpin", o.get("dpid"));
		if (d != null) {
			Map<String, Object> dp = dpRow(d);
			r.put("dianpin", dp);
			pick(r, d, "star_rating,r1,r2,r3,is_anonymous");
			r.put("dppics", dp.get("dppics"));
		}
		return r;
	}

	Map<String, Object> dpRow(Map<String, Object> d) {
		Map<String, Object> r = copy(d);
		Map<String, Object> u = s.get("user", d.get("uid")), f = s.get("food", d.get("fsid"));
		boolean anon = toInt(d.get("is_anonymous")) == 1;
		r.put("uname", u == null ? "" : anon ? str(u.get("uname")).charAt(0) + "**" : u.get("uname"));
		r.put("pic", u == null || anon ? s.base + "img/anon.png" : u.get("pic"));
		List<Map<String, Object>> pics = new ArrayList<>();
		for (String pic : split(d.get("dianpin_pics"), ","))
			pics.add(row("imgsrc", pic, "pic", pic));
		r.put("dppics", pics);
		r.put("imgsrc", f == null ? "" : pic(f));
		r.put("fname", f == null ? "" : f.get("fname"));
		r.put("txt", d.get("reply"));
		return r;
	}

	// ---- checkout arithmetic ----

	static class Line {
		Map<String, Object> food;
		String kind;
		int num, hid;
		double price;
	}

	/** Lines from parallel lists: dish ids, counts, kind names and group-buy ids. */
	List<Line> lines(List<String> fids, List<String> nums, List<String> kinds, List<String> hids) {
		List<Line> l = new ArrayList<>();
		for (int i = 0; i < fids.size(); i++) {
			Line x = new Line();
			x.food = s.get("food", fids.get(i));
			x.num = i < nums.size() ? Math.max(1, toInt(nums.get(i))) : 1;
			x.kind = i < kinds.size() ? kinds.get(i).trim() : "";
			x.hid = i < hids.size() ? toInt(hids.get(i)) : 0;
			l.add(x);
		}
		return l;
	}

	/**
	 * Prices the lines for the buyer: dish or kind price (group price inside a group buy), the
	 * shop's spend-and-save rule or the buyer's VIP rule, postage, and a red packet (coupon 0 =
	 * pick the best one, -1 = none). Returns the error text in "message" when it cannot be bought.
	 */
	Map<String, Object> quote(int uid, List<Line> lines, int couponId) {
		Map<String, Object> q = new LinkedHashMap<>();
		double sum = 0, sumDish = 0, byfee = 0;
		Map<String, Object> feeMap = new LinkedHashMap<>();
		int cid = 0;
		for (Line x : lines) {
			if (x.food == null || toInt(x.food.get("pstatus")) != 1) {
				q.put("message", "有美食已下架,请清空购物车后重新选择");
				return q;
			}
			if (cid != 0 && cid != toInt(x.food.get("cid"))) {
				q.put("message", "一次只能购买一家小铺的美食,请清空购物车后重新选择");
				return q;
			}
			cid = toInt(x.food.get("cid"));
			Map<String, Object> k = kind(x.food, x.kind);
			if (!kinds(x.food).isEmpty() && k == null) {
				q.put("message", x.food.get("fname") + " 请选择型号");
				return q;
			}
			int st = stock(x.food, x.kind);
			if (st >= 0 && st < x.num) {
				q.put("message", x.food.get("fname") + (x.kind.isEmpty() ? "" : "(" + x.kind + ")") + " 只剩" + st + "份了");
				return q;
			}
			Map<String, Object> h = x.hid > 0 ? s.get("hp", x.hid) : null;
			if (x.hid > 0 && (h == null || expire(h) != 1)) {
				q.put("message", "该伙拼已结束,下次赶早哦~");
				return q;
			}
			double groupPrice = h == null ? 0 : hpPrice(h, x.food.get("id"), x.kind);
			if (groupPrice < 0) {
				q.put("message", "该伙拼没有" + x.food.get("fname") + "(" + x.kind + ")");
				return q;
			}
			if (h != null) {
				int sold = 0, mine = 0;
				for (Map<String, Object> o : s.where("order", o -> toInt(o.get("hid")) == x.hid && toInt(o.get("status")) > 0)) {
					sold += toInt(o.get("num"));
					mine += toInt(o.get("uid")) == uid ? toInt(o.get("num")) : 0;
				}
				if (toInt(h.get("max_num")) > 0 && sold + x.num > toInt(h.get("max_num"))) {
					q.put("message", "伙拼只剩" + Math.max(0, toInt(h.get("max_num")) - sold) + "份了");
					return q;
				}
				if (toInt(h.get("buy_limit")) > 0 && mine + x.num > toInt(h.get("buy_limit"))) {
					q.put("message", "每人限购" + h.get("buy_limit") + "份");
					return q;
				}
			}
			x.price = h != null ? groupPrice : num(k != null ? k.get("price") : x.food.get("price"));
			sum += x.price * x.num;
			if (h == null)
				sumDish += x.price * x.num;
			int kd = k == null ? 0 : toInt(k.get("kdtype"));
			if (kd == 2) {
				double fee = num(x.food.get("byfee"));
				int t = toInt(x.food.get("by_type"));
				if (fee > 0 && !(t == 1 ? x.num >= toInt(x.food.get("bynum")) : t == 2 && x.price * x.num >= num(x.food.get("by_money")))
						&& !feeMap.containsKey(str(x.food.get("id")))) {
					feeMap.put(str(x.food.get("id")), Cook.rule(x.food));
					byfee += fee;
				}
			}
		}
		q.put("cid", cid);
		// spend-and-save: the dish's own rule, else the shop-wide one; a VIP rule of the buyer if it gives more
		double mj = 0;
		String mjTxt = "";
		for (Map<String, Object> rule : rules(cid, lines, uid)) {
			double[] got = apply(rule, sumDish);
			if (got[0] > mj) {
				mj = got[0];
				mjTxt = got[1] == 1 ? "满" + money(got[2]) + "减" + money(got[0]) : "满" + money(got[2]) + "打" + money(got[3]) + "折";
			}
		}
		double left = sum - mj;
		Map<String, Object> coupon = null;
		if (couponId > 0) {
			coupon = s.get("red", couponId);
			String why = coupon == null ? "红包不存在" : redWhy(coupon, uid, cid, left, lines);
			if (why != null) {
				q.put("message", why);
				return q;
			}
		} else if (couponId == 0) {
			for (Map<String, Object> r : s.by("red", "uid", uid))
				if (redWhy(r, uid, cid, left, lines) == null && (coupon == null || num(r.get("money")) > num(coupon.get("money"))))
					coupon = r;
		}
		double cm = coupon == null ? 0 : Math.min(num(coupon.get("money")), left);
		double pay = Math.max(0.01, left - cm + byfee);
		q.put("sum_money", money(left + byfee)); // what is due before the red packet, as sum_pay after it
		q.put("modifiedMoney", money(mj));
		q.put("modifiedMoney_txt", mj > 0 ? mjTxt : "");
		q.put("modifiedMoney_dis_txt", mj > 0 ? "-" + money(mj) + "元" : "");
		q.put("saveMoney_txt", mj + cm > 0 ? "已优惠" + money(mj + cm) + "元" : "");
		q.put("coupon_id", coupon == null ? 0 : coupon.get("id"));
		q.put("coupon_mon", money(cm));
		q.put("coupon_money", money(cm));
		q.put("redtxt", coupon == null ? "" : str(coupon.get("tit")) + " -" + money(cm) + "元");
		if (byfee > 0) {
			q.put("byfee", money(byfee));
			q.put("byfee_txt", String.join(" | ", (Collection) feeMap.values()));
			q.put("food_feeMap", feeMap);
		}
		q.put("sum_pay", money(pay));
		return q;
	}

	/** The spend-and-save rules that can apply: per dish, shop-wide and the buyer's VIP level. */
	List<Map<String, Object>> rules(int cid, List<Line> lines, int uid) {
		List<Map<String, Object>> l = new ArrayList<>();
		boolean own = false;
		for (Line x : lines)
			for (Map<String, Object> r : s.by("mjset", "cid", cid))
				if (toInt(r.get("fid")) == toInt(x.food.get("id"))) {
					l.add(r);
					own = true;
				}
		if (!own)
			for (Map<String, Object> r : s.by("mjset", "cid", cid))
				if (toInt(r.get("fid")) == 0)
					l.add(r);
		for (Map<String, Object> v : s.by("vip", "cid", cid))
			if (toInt(v.get("is_open")) > 0 && inList(v.get("uids"), uid))
				l.add(v);
		return l;
	}

	/** {saved, type, threshold, discount} of one rule on an amount (type 1 = 满减, 2 = 满折). */
	static double[] apply(Map<String, Object> r, double sum) {
		int type = toInt(r.get("mj_type"));
		if (type == 1) {
			double best = 0, at = 0;
			for (String sfx : new String[] { "", "_2" }) {
				double m = num(r.get("mj_money1" + sfx)), fee = num(r.get("mj_fee" + sfx));
				if (m > 0 && sum >= m && fee > best) {
					best = fee;
					at = m;
				}
			}
			return new double[] { best, 1, at, 0 };
		}
		if (type == 2) {
			double best = 0, at = 0, dis = 0;
			for (String sfx : new String[] { "", "_2" }) {
				double m = num(r.get("mj_money2" + sfx)), d = num(r.get("mj_discount" + sfx));
				double save = sum * (1 - d / 10);
				if (m >= 0 && d > 0 && d < 10 && sum >= m && sum > 0 && save > best) {
					best = save;
					at = m;
					dis = d;
				}
			}
			return new double[] { best, 2, at, dis };
		}
		return new double[] { 0, 0, 0, 0 };
	}

	/** Why a red packet cannot pay for these lines, or null when it can. */
	String redWhy(Map<String, Object> r, int uid, int cid, double sum, List<Line> lines) {
		if (toInt(r.get("uid")) != uid)
			return "这不是您的红包";
		if (toInt(r.get("stat")) != 0)
			return "红包已使用";
		if (toLong(r.get("etime")) < System.currentTimeMillis())
			return "红包已过期";
		if (toInt(r.get("cid")) != 0 && toInt(r.get("cid")) != cid)
			return "红包不能在这家小铺使用";
		if (sum < num(r.get("need_money_min")))
			return "消费满" + money(num(r.get("need_money_min"))) + "元才能使用该红包";
		if (!split(r.get("fids"), ",").isEmpty()) {
			boolean hit = false;
			for (Line x : lines)
				hit |= inList(r.get("fids"), x.food.get("id"));
			if (!hit)
				return "该红包只能用于指定美食";
		}
		return null;
	}
}
