// Stand-in for the app's backend: the buyer ("user") side endpoints (jobs J01-J26), each doing its
// work on the one Store.
package stubs.server;

import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.Store.*;

class Buyer {
	static Store s;
	static Shop sh;
	static Map<String, Backend.Op> o;

	static void register(Store store, Map<String, Backend.Op> ops) {
		s = store;
		sh = new Shop(store);
		o = ops;
		home();
		browse();
		dish();
		checkout();
		orders();
		account();
		wallet();
		messages();
	}

	static Map<String, Object> user(P p) {
		return s.get("user", p.uid());
	}

	static Rep needLogin() {
		return Rep.err("请先登录");
	}

	// ---- J01/J02 home ----

	static void home() {
		o.put("getMainConfig", p -> {
			Rep r = Rep.ok().all(s.config);
			r.info.remove("picList");
			r.i("banners", split0(s.config.get("banners")));
			Map<String, Object> u = user(p);
			List<Map<String, Object>> ticker = new ArrayList<>();
			int uid = u == null ? 0 : toInt(u.get("id")), cid = toInt(p.s("cid"));
			for (Map<String, Object> m : s.rows("mess"))
				if (!read(m, uid, cid) && (toInt(m.get("uid")) == 0 && toInt(m.get("cid")) == 0
						|| uid > 0 && toInt(m.get("uid")) == uid || cid > 0 && toInt(m.get("cid")) == cid)) {
					Map<String, Object> x = copy(m);
					x.put("id_", m.get("id"));
					ticker.add(0, x);
				}
			r.l(ticker);
			if (u != null) {
				r.i("uname", u.get("uname")).i("user_pic", u.get("pic")).i("isUserInBlack", toInt(u.get("black")) == 1 ? "true" : "false");
				Map<String, Object> n = s.get("nei", u.get("nid"));
				if (n != null)
					r.i("nid", n.get("id")).i("nname", n.get("name"));
				r.i("CouponNum", s.where("red", x -> toInt(x.get("uid")) == uid && sh.redWhy(x, uid, toInt(x.get("cid")), 1e9, new ArrayList<>()) == null).size());
				r.i("new_mess_user", unread(uid, 0)).i("new_user_sys_mess", count(uid, 0, 4));
				for (Map<String, Object> ord : s.by("order", "uid", uid))
					if (toInt(ord.get("status")) == 2 && toInt(ord.get("dpid")) == 0 && toInt(ord.get("askdp")) == 0) {
						ord.put("askdp", 1);
						Map<String, Object> x = sh.orderRow(ord, false);
						r.i("dpinfo", pick(new LinkedHashMap<>(), x, "oid,cid,fsid,fname,nickname,pic"));
						((Map<String, Object>) r.info.get("dpinfo")).put("pic", ord.get("fpic"));
						break;
					}
			}
			if (cid > 0) {
				r.i("new_mess_cook", unread(0, cid));
				r.i("has_new_order", s.where("order", x -> toInt(x.get("cid")) == cid && toInt(x.get("status")) == 1 && toInt(x.get("seen")) == 0).size());
				r.i("has_new_mess", unread(0, cid));
			}
			r.i("new_mess_kf", 0);
			int ver = toInt(s.config.get("version"));
			r.i("hasNewVersion", ver > 0 && p.i("version") > 0 && p.i("version") < ver ? "true" : "false").i("forceUpdate", str(s.config.getOrDefault("forceUpdate", "false")));
			StringBuilder pb = new StringBuilder(",");
			for (Map<String, Object> c : s.rows("cook"))
				if (!s.by("food", "cid", c.get("id")).isEmpty())
					pb.append("c").append(c.get("id")).append(",");
			r.i("pb_cids", pb.toString());
			return r;
		});
		// mid: that message read by the reader (cookies name them); uid / cid: all of theirs read
		o.put("setMessRead", p -> {
			int uid = p.i("uid"), cid = p.i("cid");
			String who = p.has("mid") ? (p.uid() > 0 ? "u" + p.uid() : "") + (p.cid() > 0 ? ",c" + p.cid() : "") : uid > 0 ? "u" + uid : "c" + cid;
			for (Map<String, Object> m : s.rows("mess"))
				if (p.has("mid") ? toInt(m.get("id")) == p.i("mid") : uid > 0 && toInt(m.get("uid")) == uid || cid > 0 && toInt(m.get("cid")) == cid)
					m.put("reads", str(m.get("reads")) + "," + (who.isEmpty() ? "a" : who));
			for (Map<String, Object> c : s.rows("chat"))
				if (uid > 0 && toInt(c.get("uid")) == uid && toInt(c.get("fromtype")) == 2 || cid > 0 && toInt(c.get("cid")) == cid && toInt(c.get("fromtype")) == 1)
					c.put("status", 1);
			return Rep.ok();
		});
		o.put("getMainHotFoods", p -> {
			Map<String, Object> fmap = new LinkedHashMap<>();
			List<Map<String, Object>> sets = new ArrayList<>();
			for (Map<String, Object> b : sort(s.by("board", "cid", 0), "idx", false)) {
				List<Map<String, Object>> l = new ArrayList<>();
				for (String fid : split(b.get("fids"), ",")) {
					Map<String, Object> f = s.get("food", fid);
					if (f != null && toInt(f.get("pstatus")) == 1) {
						Map<String, Object> x = sh.foodRow(f, sh.pos(p), p.uid());
						x.put("bid", b.get("id"));
						x.put("board_name", b.get("b_tit"));
						l.add(x);
					}
				}
				fmap.put(str(b.get("b_tit")), l);
				sets.add(row("b_tit", b.get("b_tit"), "b_order", b.get("idx")));
			}
			return Rep.ok().i("foodlist", fmap).i("bsetlist", sets).i("picList", s.config.get("picList"));
		});
		o.put("getMainFoodsByType", p -> {
			Map<String, Object> b = null;
			for (Map<String, Object> x : s.by("board", "cid", 0))
				if (toInt(x.get("idx")) == p.i("to"))
					b = x;
			List<Map<String, Object>> l = new ArrayList<>();
			if (b != null)
				for (String fid : split(b.get("fids"), ",")) {
					Map<String, Object> f = s.get("food", fid);
					if (f != null && toInt(f.get("pstatus")) == 1)
						l.add(sh.foodRow(f, sh.pos(p), p.uid()));
				}
			sort(l, p.i("od") == 2 ? "ctime" : "sellnum", true);
			return Rep.ok().i("banners", split0(s.config.get("banners"))).page(l, p);
		});
		o.put("getFoodCates", p -> Rep.ok().l(s.rows("cates")));
		o.put("wxcirlce_stat", p -> {
			Map<String, Object> u = user(p);
			if (u != null)
				u.put("wx_shares", toInt(u.get("wx_shares")) + 1);
			return Rep.ok();
		});
		o.put("addFeedback", p -> {
			if (!p.has("content"))
				return Rep.err("请填写吐槽内容!");
			s.insert("feedback", row("uid", p.uid(), "uname", p.s("uname"), "content", p.s("content")));
			return Rep.ok("感谢您的反馈!");
		});
	}

	static boolean read(Map<String, Object> m, int uid, int cid) {
		Object r = m.get("reads");
		return uid > 0 && inList(r, "u" + uid) || cid > 0 && inList(r, "c" + cid) || uid == 0 && cid == 0 && inList(r, "a");
	}

	static List<Object> split0(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	static int unread(int uid, int cid) {
		return s.where("chat", c -> toInt(c.get("status")) == 0 && (uid > 0 && toInt(c.get("uid")) == uid && toInt(c.get("fromtype")) == 2
				|| cid > 0 && toInt(c.get("cid")) == cid && toInt(c.get("fromtype")) == 1)).size();
	}

	static int count(int uid, int cid, int unused) {
		return s.where("mess", m -> !read(m, uid, cid) && (uid > 0 && toInt(m.get("uid")) == uid || cid > 0 && toInt(m.get("cid")) == cid)).size();
	}

	// ---- J03-J07 lists, search, neighbourhoods ----

	/** Sorts and trims dish rows by the filters of the list screens. */
	static List<Map<String, Object>> filt(List<Map<String, Object>> l, P p, double maxM, int sortBy) {
		String q = p.s("q");
		int cate = p.i("fcate");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> x : l) {
			if (!q.isEmpty() && !(str(x.get("fname")) + str(x.get("finfo")) + str(x.get("nickname"))).contains(q))
				continue;
			if (cate > 0 && toInt(x.get("cate_id")) != cate)
				continue;
			if (maxM > 0 && x.containsKey("dis_m") && num(x.get("dis_m")) > maxM)
				continue;
			out.add(x);
		}
		switch (sortBy) {
		case 1: return sort(out, "sellnum", true);
		case 2: return sort(out, "price", false);
		case 3: return sort(out, "rate", true);
		case 4: return sort(out, "dis_m", false);
		case 5: return sort(out, "ctime", true);
		default: return out;
		}
	}

	static void browse() {
		// p1 = range (0: 500m, 1: 1km, 2: 3km, 3: 5km, 4: 10km, 5: no limit); p2 = order (0: sales, 1: price, 2: rating, 3: distance)
		o.put("neiFoodList", p -> {
			double[] range = { 500, 1000, 3000, 5000, 10000, 0 };
			List<Map<String, Object>> l = sh.foodRows(sh.live(), sh.pos(p), p.uid());
			int p1 = p.has("p1") ? p.i("p1") : 5, p2 = p.i("p2");
			return Rep.ok().page(filt(l, p, p1 >= 0 && p1 < 6 ? range[p1] : 0, new int[] { 1, 2, 3, 4 }[Math.max(0, Math.min(3, p2))]), p);
		});
		// dic = range (0: all, 1: 1km, 2: 3km); hot = order (0: sales, 1: newest, 2: price, 3: sales, 4: rating);
		// stype = how it is had (0: all, 1: self pick-up, 2: delivery)
		o.put("getHotFoodList", p -> {
			List<Map<String, Object>> l = sh.foodRows(sh.live(), sh.pos(p), p.uid());
			int st = p.i("stype");
			if (st > 0)
				l.removeIf(x -> (toInt(x.get("hasDeliver")) > 0 || toInt(x.get("kdtype")) > 0) != (st == 2));
			return Rep.ok().page(filt(l, p, new double[] { 0, 1000, 3000 }[Math.max(0, Math.min(2, p.i("dic")))],
					new int[] { 1, 5, 2, 1, 3 }[Math.max(0, Math.min(4, p.i("hot")))]), p);
		});
		// ordertype: 0 default, 1 sales, 2 price, 3 rating, 4 distance
		o.put("searchFoods", p -> {
			List<Map<String, Object>> l = sh.foodRows(sh.live(), sh.pos(p), p.uid());
			if (p.i("kind") == 2)
				l.removeIf(x -> toInt(x.get("pstatus_g")) != 1);
			// a home board's "see all" tile searches by the board's title: the dishes on that board
			Map<String, Object> b = s.first("board", "b_tit", p.s("q"));
			if (b != null && toInt(b.get("cid")) == 0) {
				List<String> fids = split(b.get("fids"), ",");
				l.removeIf(x -> !fids.contains(str(x.get("id"))));
				p.m.remove("q");
			}
			return Rep.ok().page(filt(l, p, 0, p.i("ordertype")), p);
		});
		o.put("searchCooks", p -> Rep.ok().page(cooks(p.s("q"), sh.pos(p), p.i("ordertype")), p));
		o.put("searchNeighbourhood", p -> {
			String q = p.s("q");
			double[] pos = sh.pos(p);
			List<Map<String, Object>> ns = new ArrayList<>();
			for (Map<String, Object> n : s.rows("nei"))
				if ((str(n.get("name")) + n.get("address")).contains(q))
					ns.add(sh.neiRow(n, pos == null ? 0 : pos[0], pos == null ? 0 : pos[1]));
			if (p.has("isSearchCook") || p.has("topage"))
				return Rep.ok().page(ns, p);
			// the type-ahead: hits of each kind, tagged rs_type 1 neighbourhoods, 2 shops, 3 dishes, 31 goods
			List<Map<String, Object>> all = new ArrayList<>();
			group(all, ns, 1);
			group(all, cooks(q, pos, 0), 2);
			List<Map<String, Object>> fs = filt(sh.foodRows(sh.live(), pos, p.uid()), p, 0, 1);
			group(all, fs, 3);
			fs.removeIf(x -> toInt(x.get("pstatus_g")) != 1);
			group(all, fs, 31);
			return Rep.ok().l(all);
		});
		o.put("listNeighbourhood", p -> {
			List<Map<String, Object>> l = neis(p.d("lat"), p.d("lng"));
			Map<String, Object> hit = s.get("nei", p.s("nid"));
			if (hit != null) {
				l.removeIf(x -> toInt(x.get("id")) == toInt(hit.get("id")));
				l.add(0, sh.neiRow(hit, p.d("lat"), p.d("lng")));
			}
			return Rep.ok().page(l, p);
		});
		o.put("listNeighbourhoodActive", p -> {
			List<Map<String, Object>> l = neis(p.d("lat"), p.d("lng"));
			l.removeIf(x -> toInt(x.get("ccount")) == 0);
			return Rep.ok().page(l, p);
		});
		o.put("listNeighbourhoodOfMy", p -> {
			Map<String, Object> u = user(p);
			Object nid = u != null && toInt(u.get("nid")) > 0 ? u.get("nid") : p.s("bnid");
			Map<String, Object> n = s.get("nei", nid);
			double[] pos = n == null ? new double[] { p.d("lat"), p.d("lng") } : new double[] { num(n.get("lat")), num(n.get("lng")) };
			List<Map<String, Object>> l = neis(pos[0], pos[1]);
			Rep r = Rep.ok();
			if (n != null) {
				int my = toInt(n.get("id"));
				l.removeIf(x -> toInt(x.get("id")) == my);
				Map<String, Object> mine = sh.neiRow(n, pos[0], pos[1]);
				if (toInt(mine.get("ccount")) == 0)
					for (Map<String, Object> x : l)
						if (toInt(x.get("ccount")) > 0 && !r.info.containsKey("nearestNid"))
							r.i("nearestNid", x.get("id")).i("nearestNname", x.get("name"));
				r.all(mine);
			}
			return r.page(n == null ? new ArrayList<>() : l, p);
		});
		o.put("listCookOfNid", p -> {
			Map<String, Object> n = s.get("nei", p.s("nid"));
			double[] pos = n != null ? new double[] { num(n.get("lat")), num(n.get("lng")) } : new double[] { p.d("lat"), p.d("lng") };
			// the shops of the neighbourhood; with needMore also those within 5 km; q narrows to matching dishes
			List<Map<String, Object>> cs = new ArrayList<>();
			for (Map<String, Object> c : s.rows("cook"))
				if (n != null && toInt(c.get("nid")) == toInt(n.get("id"))
						|| p.i("needMore") == 1 && metres(pos[0], pos[1], num(c.get("lat")), num(c.get("lng"))) <= 5000)
					cs.add(c);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : cs) {
				Map<String, Object> x = sh.cookRow(c);
				double m = metres(pos[0], pos[1], num(c.get("lat")), num(c.get("lng")));
				x.put("dis_m", Math.round(m));
				x.put("dic", disTxt(m));
				x.put("isclose", toInt(c.get("status")) == 1 ? "0" : "1");
				x.put("txt_close", "展开");
				x.put("mj_type", mjType(toInt(c.get("id"))));
				List<Map<String, Object>> fl = new ArrayList<>();
				for (Map<String, Object> f : sort(s.by("food", "cid", c.get("id")), "idx", false))
					if (toInt(f.get("pstatus")) == 1 && (str(f.get("fname")) + f.get("finfo") + c.get("nickname")).contains(p.s("q"))) {
						Map<String, Object> fr = sh.foodRow(f, pos, p.uid());
						fr.put("food_kinds", withKinds(f, p).get("food_kinds")); // the cart asks for a kind
						fr.remove("cid"); // a row with cid is the shop's own row; the app adds _cid to its dishes
						fl.add(fr);
					}
				if (fl.isEmpty() && p.has("q"))
					continue;
				if (p.i("ordertype") == 2)
					sort(fl, "price", false);
				for (int i = 0; i < fl.size(); i++)
					fl.get(i).put("fold", i >= 3 ? 1 : 0);
				x.put("foodlist", fl);
				x.put("price", fl.isEmpty() ? 0 : fl.get(0).get("price"));
				x.put("price_des", fl.isEmpty() ? "" : fl.get(0).get("price_des"));
				l.add(x);
			}
			sort(l, "dis_m", false);
			Rep r = Rep.ok().page(l, p).i("nname", n == null ? "附近" : n.get("name"));
			if (l.isEmpty())
				r.i("tips", "这里还没有小铺");
			if (!l.isEmpty()) {
				r.i("first_cook", l.get(l.size() - 1).get("cid"));
				r.i("best_cook", sort(new ArrayList<>(l), "sellcount", true).get(0).get("cid"));
			}
			return r;
		});
		o.put("saveUserNeighbourhood", p -> {
			Map<String, Object> u = user(p);
			if (u == null)
				return needLogin();
			if (s.get("nei", p.s("nid")) == null)
				return Rep.err("保存小区失败");
			u.put("nid", p.i("nid"));
			return Rep.ok("保存小区成功!").i("user", sh.userRow(u));
		});
		o.put("favCook", p -> fav(p, "favc", "cid", "小铺"));
		o.put("favFood", p -> fav(p, "fav", "fid", "美食"));
		o.put("getfavFoods", p -> {
			int uid = p.uid();
			List<Map<String, Object>> fs = new ArrayList<>(), cs = new ArrayList<>();
			for (Map<String, Object> v : s.by("fav", "uid", uid)) {
				Map<String, Object> f = s.get("food", v.get("fid"));
				if (f != null) {
					Map<String, Object> x = sh.foodRow(f, null, uid);
					x.put("ctime", v.get("ctime"));
					fs.add(x);
				}
			}
			for (Map<String, Object> v : s.by("favc", "uid", uid)) {
				Map<String, Object> c = s.get("cook", v.get("cid"));
				if (c != null) {
					Map<String, Object> x = sh.cookRow(c);
					x.put("cname", c.get("nickname"));
					x.put("ctime", v.get("ctime"));
					cs.add(x);
				}
			}
			return Rep.ok().l(sort(fs, "ctime", true)).l2(sort(cs, "ctime", true));
		});
	}

	static int mjType(int cid) {
		for (Map<String, Object> r : s.by("mjset", "cid", cid))
			if (toInt(r.get("fid")) == 0)
				return toInt(r.get("mj_type"));
		return 0;
	}

	static void group(List<Map<String, Object>> all, List<Map<String, Object>> hits, int type) {
		for (int i = 0; i < hits.size() && i < 3; i++) {
			Map<String, Object> x = hits.get(i);
			x.put("rs_type", type);
			x.put("has_more", hits.size() > 3 ? "true" : ""); // the app reads any text as "more"
			if (!x.containsKey("address") && x.containsKey("nname"))
				x.put("address", x.get("nname"));
			all.add(x);
		}
	}

	static List<Map<String, Object>> neis(double lat, double lng) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> n : s.rows("nei"))
			l.add(sh.neiRow(n, lat, lng));
		return lat == 0 && lng == 0 ? l : sort(l, "distance", false);
	}

	static List<Map<String, Object>> cooks(String q, double[] pos, int order) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : s.rows("cook")) {
			Map<String, Object> x = sh.cookRow(c);
			if (!q.isEmpty() && !(str(c.get("nickname")) + x.get("nname") + c.get("notice")).contains(q))
				continue;
			x.put("address", x.get("nname"));
			if (pos != null) {
				double m = metres(pos[0], pos[1], num(c.get("lat")), num(c.get("lng")));
				x.put("dis_m", Math.round(m));
				x.put("distance", disTxt(m));
			}
			x.remove("cpass");
			l.add(x);
		}
		return order == 1 ? sort(l, "sellcount", true) : order == 3 ? sort(l, "rate", true) : order == 4 ? sort(l, "dis_m", false) : l;
	}

	/** favourite (op 1) or drop it (op 2) of a dish or a shop. */
	static Rep fav(P p, String table, String key, String what) {
		int uid = p.uid(), id = p.i(key);
		if (user(p) == null)
			return needLogin();
		List<Map<String, Object>> had = s.where(table, v -> toInt(v.get("uid")) == uid && toInt(v.get(key)) == id);
		if (p.i("op") == 2) {
			s.rows(table).removeAll(had);
			return Rep.ok("已取消收藏").i("isfav", "false");
		}
		if (had.isEmpty())
			s.insert(table, row("uid", uid, key, id));
		return Rep.ok("已收藏该" + what).i("isfav", "true");
	}

	// ---- J08/J09 dish and shop pages ----

	static void dish() {
		o.put("getFoodDetail", p -> {
			Map<String, Object> f = s.get("food", p.s("fsid"));
			if (f == null)
				return Rep.err("该美食不存在");
			Map<String, Object> x = sh.foodRow(f, sh.pos(p), p.uid());
			int st = sh.stock(f, null);
			boolean on = toInt(f.get("pstatus")) == 1;
			x.put("kinds", sh.kinds(f));
			x.put("canbuy", on && st != 0 ? "true" : "false");
			x.put("canbuy_message", !on ? "该美食已下架" : st == 0 ? "今天已售完" : "");
			x.put("canbook", on && st == 0 ? "true" : "false");
			x.put("ordertime", System.currentTimeMillis() + DAY);
			x.put("selloutDates", "");
			x.put("sell_numbyday", "");
			x.put("cookMjSetTxt", mjTxt(toInt(f.get("cid")), toInt(f.get("id"))));
			x.put("cookBySetTxt", num(f.get("by_money")) > 0 ? "满" + money(num(f.get("by_money"))) + "元包邮" : "");
			double[] rs = { 0, 0, 0 };
			List<Map<String, Object>> dps = s.by("dianpin", "fsid", f.get("id"));
			for (Map<String, Object> d : dps)
				for (int i = 0; i < 3; i++)
					rs[i] += num(d.get("r" + (i + 1))) / dps.size();
			for (int i = 0; i < 3; i++)
				x.put("r" + (i + 1), Math.round(rs[i] * 10) / 10.0);
			x.put("has_food_make", x.get("hasprocd"));
			x.put("food_addr_set", qhdTxt(f.get("sel_ids")));
			x.put("monGive", 0);
			x.put("monGiveNeedMony", 0);
			Map<String, Object> c = s.get("cook", f.get("cid"));
			int rate = c == null ? 0 : toInt(c.get("rate"));
			x.put("rate_rebate", rate);
			List<Map<String, Object>> pics = new ArrayList<>();
			for (String pic : split(f.get("pics"), ","))
				pics.add(row("imgsrc", pic, "finfo", f.get("finfo")));
			if (pics.isEmpty())
				pics.add(row("imgsrc", sh.pic(f), "finfo", f.get("finfo")));
			return Rep.ok().all(x).l(pics);
		});
		o.put("getPicsByFid", p -> {
			Map<String, Object> f = s.get("food", p.s("fid"));
			List<Map<String, Object>> pics = new ArrayList<>();
			if (f != null)
				for (String pic : split(f.get("pics"), ","))
					pics.add(row("imgsrc", pic, "finfo", f.get("finfo")));
			return Rep.ok().i("finfo", f == null ? "" : f.get("finfo")).l(pics);
		});
		o.put("getDianpinListByFsid", p -> Rep.ok().page(dps("fsid", p.s("fsid")), p));
		o.put("getDianpinList", p -> Rep.ok().page(p.has("cid") ? dps("cid", p.s("cid")) : dps("uid", p.s("uid")), p));
		o.put("getFoodShareWord", p -> {
			Map<String, Object> f = s.get("food", p.s("fid"));
			if (f == null)
				return Rep.err("该美食不存在");
			Map<String, Object> c = s.get("cook", f.get("cid"));
			boolean g = p.i("isgoods") == 1;
			return Rep.ok().i("tit", (g ? str(f.get("fname_g")) : str(f.get("fname"))) + " - " + (c == null ? "" : c.get("nickname")))
					.i("desc", g ? f.get("finfo_g") : f.get("finfo")).i("pic", sh.pic(f))
					.i("price_info", money(num(f.get("price"))) + "元/" + f.get("price_des"))
					.i("turl", s.base + "f?n=" + f.get("id"));
		});
		o.put("getCookShareWord", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return Rep.err("小铺不存在");
			return Rep.ok().i("tit", c.get("nickname")).i("desc", c.get("notice")).i("pic", c.get("pic")).i("turl", s.base + "c?n=" + c.get("id"));
		});
		o.put("CookDetail", p -> {
			Map<String, Object> c = s.get("cook", p.s("cid"));
			if (c == null)
				return Rep.err("小铺不存在");
			Map<String, Object> x = sh.cookRow(c);
			x.remove("cpass");
			int cid = toInt(c.get("id")), uid = p.uid();
			x.put("isfav", s.where("favc", v -> toInt(v.get("uid")) == uid && toInt(v.get("cid")) == cid).isEmpty() ? "false" : "true");
			x.put("cookMjSetTxt", mjTxt(cid, 0));
			x.put("cookBySetTxt", "");
			x.put("first_cook", "false");
			x.put("info", row("back_pic", c.get("back_pic"), "desc", c.get("desc"), "pics", c.get("pics")));
			x.put("moreinfo", str(c.get("moreinfo1")));
			x.put("kitchenPics", new ArrayList<>());
			List<Map<String, Object>> hps = s.where("hp", h -> toInt(h.get("cid")) == cid && sh.expire(h) == 1);
			x.put("hp_num", hps.size());
			x.put("hid", hps.isEmpty() ? -1 : hps.get(0).get("id"));
			x.put("is_hp_toHpdetail", "true");
			x.put("shareTxt", c.get("notice"));
			x.put("shareUrl", s.base + "c?n=" + cid);
			List<Map<String, Object>> foods = new ArrayList<>();
			for (Map<String, Object> f : sort(s.by("food", "cid", cid), "idx", false))
				if (toInt(f.get("pstatus")) == 1)
					foods.add(withKinds(f, p));
			Map<String, Object> boards = new LinkedHashMap<>();
			List<Map<String, Object>> sets = new ArrayList<>();
			Set<Object> shown = new HashSet<>();
			for (Map<String, Object> b : sort(s.by("board", "cid", cid), "idx", false)) {
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> f : foods)
					if (inList(b.get("fids"), f.get("id"))) {
						l.add(f);
						shown.add(f.get("id"));
					}
				if (!l.isEmpty()) {
					boards.put(str(b.get("b_tit")), l);
					sets.add(row("b_tit", b.get("b_tit"), "bid", b.get("id")));
				}
			}
			List<Map<String, Object>> rest = new ArrayList<>();
			for (Map<String, Object> f : foods)
				if (!shown.contains(f.get("id")))
					rest.add(f);
			if (!rest.isEmpty()) {
				boards.put(boards.isEmpty() ? "全部美食" : "其他美食", rest);
				sets.add(row("b_tit", boards.size() == 1 ? "全部美食" : "其他美食", "bid", 0));
			}
			x.put("board_foodlist", boards);
			x.put("bsetlist", sets);
			List<Map<String, Object>> fms = new ArrayList<>();
			for (Map<String, Object> m : s.by("foodmake", "cid", cid))
				fms.add(fmRow(m));
			x.put("foodmakelist", fms);
			List<Map<String, Object>> top = dps("cid", cid);
			top = new ArrayList<>(top.subList(0, Math.min(3, top.size())));
			x.put("dianping_list", top);
			return Rep.ok().all(x).l(top);
		});
		o.put("getFoodListByCid", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			int uid = p.uid();
			for (Map<String, Object> f : sort(s.by("food", "cid", p.s("cid")), "idx", false))
				if (toInt(f.get("pstatus")) == 1) {
					Map<String, Object> x = sh.foodRow(f, null, uid);
					x.put("like_num", f.get("zan"));
					x.put("canLike", inList(f.get("likers"), uid) ? "false" : "true");
					l.add(x);
				}
			return Rep.ok().l(l);
		});
		o.put("likeFood", p -> {
			Map<String, Object> f = s.get("food", p.s("fid"));
			if (f == null)
				return Rep.err("该美食不存在");
			if (inList(f.get("likers"), p.uid()))
				return Rep.err("您已经赞过啦");
			f.put("likers", str(f.get("likers")) + "," + p.uid());
			f.put("zan", toInt(f.get("zan")) + 1);
			return Rep.ok("谢谢您的赞").i("zan", f.get("zan"));
		});
		o.put("getHpByFid", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> h : s.rows("hp"))
				if (sh.expire(h) == 1 && (p.has("fid") ? toInt(h.get("fid")) == p.i("fid") : toInt(h.get("cid")) == p.i("cid")))
					l.add(sh.hpRow(h));
			return Rep.ok().page(l, p);
		});
		o.put("getHpDetail", p -> {
			Map<String, Object> h = s.get("hp", p.s("hid"));
			if (h == null)
				return Rep.err("该伙拼不存在");
			Map<String, Object> x = sh.hpRow(h);
			Rep r = Rep.ok().all(x);
			if (toInt(h.get("is_group")) == 1 || p.i("is_group") == 1) {
				Map<String, Object> fmap = new LinkedHashMap<>();
				List<String> sells = new ArrayList<>();
				for (String fid : split(h.get("fid_list"), ",")) {
					Map<String, Object> f = s.get("food", fid);
					if (f != null) {
						fmap.put(fid, sh.foodRow(f, null, 0));
						int n = 0;
						for (Map<String, Object> od : s.where("order", q -> toInt(q.get("hid")) == toInt(h.get("id")) && toInt(q.get("fsid")) == toInt(fid) && toInt(q.get("status")) > 0))
							n += toInt(od.get("num"));
						sells.add("已拼" + n + "份");
					}
				}
				r.i("fmap", fmap).i("fsell_txts", sells);
			}
			List<Map<String, Object>> hl = new ArrayList<>();
			hl.add(x);
			return r.l(hl);
		});
		o.put("getHpShareWord", p -> {
			Map<String, Object> h = s.get("hp", p.s("hid"));
			if (h == null)
				return Rep.err("该伙拼不存在");
			Map<String, Object> x = sh.hpRow(h);
			return Rep.ok().i("tit", "【伙拼】" + x.get("tit")).i("desc", h.get("hp_desc")).i("pic", x.get("pic"))
					.i("turl", s.base + "hp?hid=" + h.get("id"));
		});
		o.put("getQrOfFood", p -> Backend.qr(s.base + (p.has("hid") ? "hp?hid=" + p.s("hid") : "f?n=" + p.s("fid"))));
		o.put("getQrOfUser", p -> Backend.qr(s.base + "u?uid=" + p.uid()));
	}

	static Map<String, Object> withKinds(Map<String, Object> f, P p) {
		Map<String, Object> x = sh.foodRow(f, null, p.uid());
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> k : sh.kinds(f))
			b.append(b.length() > 0 ? "├" : "").append(k.get("kind_name")).append("┬").append(money(num(k.get("price")))).append("┬").append(k.get("knum"));
		x.put("food_kinds", b.toString());
		return x;
	}

	static String mjTxt(int cid, int fid) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> r : s.by("mjset", "cid", cid))
			if (toInt(r.get("fid")) == 0 || toInt(r.get("fid")) == fid)
				for (String sfx : new String[] { "", "_2" }) {
					if (toInt(r.get("mj_type")) == 1 && num(r.get("mj_money1" + sfx)) > 0)
						b.append(b.length() > 0 ? "," : "").append("满").append(money(num(r.get("mj_money1" + sfx)))).append("减").append(money(num(r.get("mj_fee" + sfx))));
					if (toInt(r.get("mj_type")) == 2 && num(r.get("mj_discount" + sfx)) > 0)
						b.append(b.length() > 0 ? "," : "").append("满").append(money(num(r.get("mj_money2" + sfx)))).append("打").append(money(num(r.get("mj_discount" + sfx)))).append("折");
				}
		return b.toString();
	}

	/** The pick-up points of a comma-joined id list, unknown ids left out. */
	static List<Map<String, Object>> qhds(Object ids) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String id : split(ids, ","))
			if (s.get("qhd", id) != null)
				l.add(s.get("qhd", id));
		return l;
	}

	static String qhdTxt(Object ids) {
		List<String> l = new ArrayList<>();
		for (Map<String, Object> q : qhds(ids))
			l.add(str(q.get("addr")));
		return String.join(",", l);
	}

	static List<Map<String, Object>> dps(String key, Object val) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> d : s.by("dianpin", key, val))
			l.add(sh.dpRow(d));
		return sort(l, "ctime", true);
	}

	static Map<String, Object> fmRow(Map<String, Object> m) {
		Map<String, Object> x = copy(m);
		String pic = "";
		// procd as FoodMakeAct writes it: blocks "img├text" joined by "┬"
		for (String block : split(m.get("procd"), "┬"))
			if (pic.isEmpty())
				pic = block.split("├", -1)[0];
		Map<String, Object> f = s.get("food", split(m.get("fids"), ",").isEmpty() ? 0 : split(m.get("fids"), ",").get(0));
		x.put("pic", !pic.isEmpty() ? pic : f != null ? sh.pic(f) : s.base + "img/article.png");
		x.put("fm_stat", "赞" + toInt(m.get("zan")));
		x.put("shareTxt", m.get("tit"));
		x.put("shareUrl", s.base + "getFoodMake_wap.do?fid=" + m.get("id"));
		x.put("ctime", date(toLong(m.get("ctime")), "yyyy-MM-dd"));
		return x;
	}

	// ---- J10-J12 checkout ----

	static List<Shop.Line> cartLines(P p, String fids, String nums, String kinds, String ksep, String hids) {
		List<String> h = split(p.s(hids), ","), g = split(p.s(hids.replace("hid", "hgid")), ",");
		for (int i = 0; i < g.size(); i++)
			if (toInt(g.get(i)) > 0 && (i >= h.size() || toInt(h.get(i)) <= 0)) {
				while (h.size() <= i)
					h.add("");
				h.set(i, g.get(i));
			}
		if (h.isEmpty() && p.i("hid") > 0)
			h.add(p.s("hid"));
		return sh.lines(split(p.s(fids), ","), split(p.s(nums), ","), split(p.s(kinds), ksep), h);
	}

	static void checkout() {
		o.put("doBeforeOrder_getOutType", p -> {
			List<Shop.Line> lines = cartLines(p, "fids", "nums", "food_kinds", "┬", "hid_s");
			Map<String, List<Map<String, Object>>> flist = new LinkedHashMap<>();
			for (Shop.Line x : lines) {
				if (x.food == null)
					continue;
				Map<String, Object> k = sh.kind(x.food, x.kind);
				int kd = k == null ? 0 : toInt(k.get("kdtype"));
				Map<String, Object> h = x.hid > 0 ? s.get("hp", x.hid) : null;
				String key = kd > 0 ? "kdlist" : str(h != null ? h.get("sel_ids") : x.food.get("sel_ids"));
				double price = h != null ? sh.hpPrice(h, x.food.get("id"), x.kind) : num(k != null ? k.get("price") : x.food.get("price"));
				flist.computeIfAbsent(key, z -> new ArrayList<>()).add(row("fid", x.food.get("id"), "kind_name", x.kind, "hid", x.hid,
						"kdtype", kd, "price", money(price), "fname", x.food.get("fname")));
			}
			Map<String, Object> u = user(p);
			String sel = "";
			if (u != null)
				for (Map<String, Object> od : s.by("order", "uid", u.get("id")))
					if (toLong(od.get("ctime")) > System.currentTimeMillis() - DAY && toInt(od.get("status")) > 0 && !str(od.get("sel_id")).isEmpty())
						sel += "┬" + od.get("sel_id");
			return Rep.ok().i("flist", flist).i("bal", money(u == null ? 0 : s.bal(str(u.get("phone")))))
					.i("reward_money_one", flist.keySet().stream().anyMatch(k -> !k.equals("kdlist")) ? 1 : 0).i("reward_money_tip", "打赏会全部给取货点").i("user_sel_ids_today", sel);
		});
		o.put("doBeforeOrder", p -> {
			List<Shop.Line> lines = cartLines(p, "fids", "nums", "food_kinds", "┬", "hid_s");
			if (lines.isEmpty())
				return Rep.err("您的购物车是空的");
			Map<String, Object> q = sh.quote(p.uid(), lines, p.has("coupon_id") ? p.i("coupon_id") : 0);
			if (q.containsKey("message") && !q.containsKey("sum_pay"))
				return Rep.err(str(q.get("message")));
			if (p.has("coupon_id")) // the buyer's own packet: no pick of the server's to quote again with
				q.remove("coupon_id");
			q.put("sum_pay", money(num(q.get("sum_pay")) + p.i("num_box"))); // 份数 (boxes): 1元 each
			q.put("sum_money", money(num(q.get("sum_money")) + p.i("num_box")));
			Rep r = Rep.ok().all(q);
			boolean kd = false;
			int hasDeliver = 0;
			for (Shop.Line x : lines) {
				Map<String, Object> k = sh.kind(x.food, x.kind);
				kd |= k != null && toInt(k.get("kdtype")) > 0;
				hasDeliver = Math.max(hasDeliver, toInt(x.food.get("hasDeliver")));
			}
			r.i("hasDeliver", kd ? 1 : hasDeliver).i("isCanSelAddr", "true").i("selBtnTxt", kd ? "请选择收货地址" : "请选择取货点");
			Map<String, Object> ua = s.get("addr", p.s("uaid"));
			if (ua != null)
				r.i("uaddr", ua.get("addr"));
			Shop.Line first = lines.get(0);
			Map<String, Object> h = first.hid > 0 ? s.get("hp", first.hid) : null;
			if (h != null) {
				Map<String, Object> x = sh.hpRow(h);
				r.all(x).i("hpstatus", h.get("status")).i("hp_price", money(first.price)).i("food_kind", first.kind);
				List<String> ids = split(h.get("sel_ids"), ",");
				if (ids.size() == 1)
					r.i("sel_id", ids.get(0)).i("sel_addr", qhdTxt(ids.get(0)));
				r.all(q);
			}
			Map<String, Object> c = s.get("cook", first.food.get("cid"));
			if (c != null)
				r.i("nickname", c.get("nickname"));
			return r;
		});
		o.put("cartBuy", Buyer::cartBuy);
		o.put("setPaySucc", p -> {
			String sn = p.s("oid");
			Map<String, Object> rc = s.first("recharge", "sn", sn);
			if (rc != null) {
				if (toInt(rc.get("paid")) == 0) {
					rc.put("paid", 1);
					s.balAdd(str(rc.get("phone")), num(rc.get("mon")), "充值");
				}
				return Rep.ok("充值成功").i("mon", money(s.bal(str(rc.get("phone")))));
			}
			List<Map<String, Object>> l = s.by("order", "ordersn", sn);
			if (l.isEmpty())
				return Rep.err("订单不存在");
			paid(l);
			Rep r = Rep.ok("支付成功");
			double sum = 0;
			for (Map<String, Object> od : l)
				sum += num(od.get("pay_price"));
			if (sum >= num(s.config.get("red_order_above")))
				r.i("red_money", 5).i("red_tit", "分享红包给好友").i("share_url", s.base + "getRedLink?ordersn=" + sn);
			return r;
		});
		o.put("getRedLink", p -> {
			List<Map<String, Object>> l = s.by("order", "ordersn", p.s("ordersn"));
			if (l.isEmpty())
				return Rep.err("订单不存在");
			Map<String, Object> c = s.get("cook", l.get(0).get("cid"));
			Map<String, Object> lib = redLibOf(l.get(0));
			return Rep.ok().i("tit", "我在" + (c == null ? "小铺" : c.get("nickname")) + "下单了, 送你红包").i("desc", "邻居家的味道, 领个红包尝尝")
					.i("pic", c == null ? "" : c.get("pic")).i("red_url", s.base + "wap/getCouponByLib.do?type=-1&l_id=" + lib.get("id"));
		});
		o.put("getH5Cart", p -> {
			Map<String, Object> c = s.get("h5cart", p.s("cartinfoid"));
			if (c == null)
				return Rep.err("购物车已失效");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Object it : (List) c.get("items"))
				l.add(copy((Map<String, Object>) it));
			return Rep.ok().i("cid", c.get("cid")).i("cartinfo", c.get("items")).l(l);
		});
		o.put("getLovelistBySel_id", p -> {
			Map<String, Integer> by = new LinkedHashMap<>();
			for (Map<String, Object> od : s.rows("order"))
				if (num(od.get("reward_money")) > 0 && toInt(od.get("status")) > 0 && (!p.has("sel_id") || str(od.get("sel_id")).equals(p.s("sel_id")))) {
					Map<String, Object> u = s.get("user", od.get("uid"));
					by.merge(u == null ? "" : str(u.get("uname")), 1, Integer::sum);
				}
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map.Entry<String, Integer> e : by.entrySet())
				l.add(row("uname", e.getKey(), "mon", e.getValue()));
			return Rep.ok().l(sort(l, "mon", true));
		});
		o.put("getCouponByFidUid", p -> {
			int uid = p.uid();
			List<Shop.Line> lines = sh.lines(split(p.has("fids") ? p.s("fids") : p.s("fid"), ","), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
			lines.removeIf(x -> x.food == null);
			int cid = lines.isEmpty() ? 0 : toInt(lines.get(0).food.get("cid"));
			List<Map<String, Object>> ok = new ArrayList<>(), no = new ArrayList<>();
			for (Map<String, Object> r : s.by("red", "uid", uid)) {
				String why = sh.redWhy(r, uid, cid, p.d("pay_price"), lines);
				Map<String, Object> x = redRow(r);
				x.put("isCanUse", why == null ? "true" : "false");
				if (why != null)
					x.put("txt_why", why);
				(why == null ? ok : no).add(x);
			}
			return Rep.ok().l(ok).l2(no);
		});
	}

	static Map<String, Object> redLibOf(Map<String, Object> od) {
		Map<String, Object> lib = s.first("lib", "ordersn", od.get("ordersn"));
		if (lib == null)
			lib = s.insert("lib", row("cid", od.get("cid"), "type", 3, "tit", "下单分享红包", "des", "好友领取后下单可用", "money_sum_ori", 5,
					"money_used", 0, "per_money_min", 1, "per_money_max", 2, "expday_time", 7, "need_money_min", 0, "fids", "", "isStop", 0, "hide", 0,
					"ordersn", od.get("ordersn")));
		return lib;
	}

	static Rep cartBuy(P p) {
		Map<String, Object> u = user(p);
		if (u == null)
			return needLogin();
		List<Shop.Line> lines = p.has("fid_s") ? cartLines(p, "fid_s", "num_s", "food_kinds", "├", "hid_s")
				: sh.lines(split(p.s("fsid"), ","), split(p.s("num"), ","), split(p.s("food_kinds"), "├"), split(p.s("hid"), ","));
		if (lines.isEmpty())
			return Rep.err("您的购物车是空的,请清空后重新添加");
		if (!p.has("uname"))
			return Rep.err("收货人不能为空!");
		Map<String, Object> q = sh.quote(toInt(u.get("id")), lines, p.has("coupon_id") ? p.i("coupon_id") : -1);
		if (!q.containsKey("sum_pay"))
			return Rep.err(str(q.get("message")));
		boolean kd = false;
		for (Shop.Line x : lines) {
			Map<String, Object> k = sh.kind(x.food, x.kind);
			kd |= k != null && toInt(k.get("kdtype")) > 0;
		}
		Map<String, Object> ua = s.get("addr", p.s("uaid"));
		if (kd && ua == null)
			return Rep.err("请选择收货地址!");
		if (!kd && !p.has("sel_id") && !p.has("sel_addr"))
			return Rep.err("请选择取货点!");
		String sn = s.sn();
		double reward = Math.max(0, p.d("reward_money_user"));
		int box = p.i("num_box"); // 份数 (boxes): 1元 each, kept with the fees on the first line
		double pay = num(q.get("sum_pay")) + reward + box;
		double sum = lines.stream().mapToDouble(x -> x.price * x.num).sum();
		double off = num(q.get("modifiedMoney")) + num(q.get("coupon_mon"));
		double fee = num(q.get("byfee"));
		int cid = toInt(q.get("cid"));
		List<Map<String, Object>> made = new ArrayList<>();
		List<String> sids = split(p.s("sel_id"), "┬"), saddrs = split(p.s("sel_addr"), "┬");
		for (int i = 0; i < lines.size(); i++) {
			Shop.Line x = lines.get(i);
			double line = x.price * x.num;
			double share = sum > 0 ? line / sum : 0;
			Map<String, Object> k = sh.kind(x.food, x.kind);
			int kdtype = k == null ? 0 : toInt(k.get("kdtype"));
			Map<String, Object> od = row("ordersn", sn, "uid", u.get("id"), "cid", cid, "fsid", x.food.get("id"), "fname", x.food.get("fname"),
					"fpic", sh.pic(x.food), "food_kind", x.kind, "num", x.num, "price", money(x.price), "price_food", money(line),
					"pay_price", money(line - off * share + (i == 0 ? fee + reward + box : 0)), "status", 0, "is_apply_cancel", 0,
					"pay_type", p.i("pay_type"), "use_bal", p.i("use_bal"), "uname", p.s("uname"),
					"uaname", ua != null ? ua.get("uaname") : p.s("uname"), "uaphone", ua != null ? ua.get("uaphone") : u.get("phone"),
					"uaddr", kdtype > 0 && ua != null ? ua.get("addr") : "", "sel_id", kdtype > 0 ? "" : nth(sids, i),
					"sel_addr", kdtype > 0 ? "" : nth(saddrs, i), "supply_type", kdtype > 0 ? 2 : 1, "kdtype", kdtype, "kd_num", "",
					"remark", p.s("remark"), "c_remark", "", "hid", x.hid, "hgid", 0, "dpid", 0,
					"coupon_id", i == 0 ? q.get("coupon_id") : 0, "coupon_money", i == 0 ? q.get("coupon_mon") : 0,
					"mj_money", money(num(q.get("modifiedMoney")) * share), "byfee", i == 0 ? fee : 0, "reward_money", i == 0 ? reward : 0,
					"num_box", i == 0 ? box : 0,
					"s_u", p.s("s_u"));
			made.add(s.insert("order", od));
			sh.takeStock(x.food, x.kind, x.num);
		}
		if (toInt(q.get("coupon_id")) > 0)
			s.get("red", q.get("coupon_id")).put("stat", 1);
		Map<String, Object> c = s.get("cook", cid);
		Rep r = Rep.ok().i("oid", sn).i("ordersn", sn).i("cid", cid).i("cook_pic", c == null ? "" : c.get("pic")).i("sum_pay", money(pay));
		String phone = str(u.get("phone"));
		double bal = s.bal(phone);
		if (p.i("pay_type") == 4) {
			if (bal + 0.001 < pay)
				return undo(made, q, Rep.err("余额不足"));
			s.balAdd(phone, -pay, "订单" + sn + "付款");
			paid(made);
			return r.i("needpay", "false");
		}
		double fromBal = p.i("use_bal") == 1 ? Math.min(bal, pay) : 0;
		for (Map<String, Object> od : made)
			od.put("bal_part", 0);
		made.get(0).put("bal_part", money(fromBal));
		double due = pay - fromBal;
		String channel = p.i("pay_type") == 1 ? "wx" : "alipay";
		Map<String, Object> charge = row("id", "ch_" + sn, "object", "charge", "order_no", sn, "amount", Math.round(due * 100), "channel", channel,
				"currency", "cny", "subject", "订单", "body", made.get(0).get("fname"), "paid", false);
		return r.i("needpay", "true").i("charge", com.alibaba.fastjson.JSON.toJSONString(charge)).i("needpay_money", money(due));
	}

	/** Entry i of a checkout's per-line list (one entry serves all lines). */
	static String nth(List<String> l, int i) {
		return l.isEmpty() ? "" : l.get(Math.min(i, l.size() - 1));
	}

	static Rep undo(List<Map<String, Object>> made, Map<String, Object> q, Rep r) {
		for (Map<String, Object> od : made) {
			Map<String, Object> f = s.get("food", od.get("fsid"));
			if (f != null)
				sh.takeStock(f, str(od.get("food_kind")), -toInt(od.get("num")));
			s.rows("order").remove(od);
		}
		if (toInt(q.get("coupon_id")) > 0)
			s.get("red", q.get("coupon_id")).put("stat", 0);
		return r;
	}

	/** Marks the orders of one payment paid: balance part taken, sales counted, the cook told. */
	static void paid(List<Map<String, Object>> l) {
		if (l.isEmpty() || toInt(l.get(0).get("status")) != 0)
			return;
		Map<String, Object> first = l.get(0);
		double bp = num(first.get("bal_part"));
		if (bp > 0)
			s.balAdd(s.userPhone(first.get("uid")), -bp, "订单" + first.get("ordersn") + "付款");
		for (Map<String, Object> od : l) {
			od.put("status", 1);
			od.put("paytime", System.currentTimeMillis());
			Map<String, Object> f = s.get("food", od.get("fsid"));
			if (f != null)
				f.put("sellnum", toInt(f.get("sellnum")) + toInt(od.get("num")));
		}
		s.mess(0, toInt(first.get("cid")), 5, "", "新订单┼" + first.get("fname") + (l.size() > 1 ? "等" + l.size() + "个美食" : "") + ", 请及时出货");
	}

	// ---- J13-J16 orders, reviews, complaints ----

	static List<Map<String, Object>> myOrders(int uid) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> od : s.by("order", "uid", uid))
			if (toInt(od.get("status")) != 0 && toInt(od.get("udel")) == 0)
				l.add(sh.orderRow(od, false));
		return sort(l, "ctime", true);
	}

	static Rep orderList(List<Map<String, Object>> all, P p) {
		int n1 = 0, n2 = 0, n4 = 0;
		for (Map<String, Object> x : all) {
			int st = toInt(x.get("status"));
			n1 += st == 1 ? 1 : 0;
			n2 += st == 2 ? 1 : 0;
			n4 += st == 4 ? 1 : 0;
		}
		return Rep.ok().i("num_otype1", n1).i("num_otype2", n2).i("num_otype4", n4).page(all, p);
	}

	static void orders() {
		// otype 1: all, 4: shipped (to confirm), 2: to review (and reviewed), -1: cancelled
		o.put("getOrderByUid", p -> {
			List<Map<String, Object>> all = myOrders(p.uid()), l = new ArrayList<>();
			int ot = p.i("otype");
			for (Map<String, Object> x : all) {
				int st = toInt(x.get("status"));
				if (ot == 1 || ot == 0 || ot == 4 && st == 4 || ot == 2 && (st == 2 || st == 3) || ot == -1 && st < 0)
					l.add(x);
			}
			if (ot == 2)
				sort(l, "status", false);
			Rep r = orderList(all, p);
			return r.page(l, p);
		});
		o.put("searchOrderByUid", p -> {
			List<Map<String, Object>> all = myOrders(p.uid()), l = new ArrayList<>();
			for (Map<String, Object> x : all)
				if ((str(x.get("fname")) + x.get("cname") + x.get("ordersn") + x.get("food_kind")).contains(p.s("key")))
					l.add(x);
			return orderList(all, p).page(l, p);
		});
		o.put("getOrderDetailByOid", p -> {
			Map<String, Object> od = s.get("order", p.s("oid"));
			if (od == null)
				return Rep.err("订单不存在");
			Map<String, Object> x = sh.orderRow(od, false);
			x.put("tit", x.get("fname"));
			x.put("desc", x.get("oname"));
			if (num(od.get("pay_price")) >= num(s.config.get("red_order_above")))
				x.put("red_url", s.base + "wap/getCouponByLib.do?type=-1&l_id=" + redLibOf(od).get("id"));
			List<Map<String, Object>> same = new ArrayList<>();
			for (Map<String, Object> y : s.by("order", "ordersn", od.get("ordersn")))
				same.add(sh.orderRow(y, false));
			return Rep.ok().all(x).l(same);
		});
		o.put("userSureGet", p -> {
			int uid = p.uid();
			List<Map<String, Object>> l = new ArrayList<>();
			if (p.has("oid"))
				l.add(s.get("order", p.s("oid")));
			else if (p.i("isall") == 1) {
				for (Map<String, Object> od : s.by("order", "uid", uid))
					if (toInt(od.get("status")) == 4)
						l.add(od);
			} else
				for (String id : split(p.s("oid_s"), ","))
					l.add(s.get("order", id));
			l.removeIf(Objects::isNull);
			if (l.isEmpty())
				return Rep.err("请先勾选再操作");
			for (Map<String, Object> od : l) {
				if (uid > 0 && toInt(od.get("uid")) != uid)
					return Rep.err("这不是您的订单");
				if (toInt(od.get("status")) != 4 && toInt(od.get("status")) != 1)
					return Rep.err("订单" + od.get("ordersn") + "不是待收货状态");
			}
			for (Map<String, Object> od : l) {
				od.put("status", 2);
				od.put("utime", System.currentTimeMillis());
			}
			Map<String, Object> x = sh.orderRow(l.get(0), false);
			return Rep.ok("已确认收货").i("cid", x.get("cid")).i("cname", x.get("cname")).i("phone", x.get("phone")).i("fname", x.get("fname")).i("fsid", x.get("fsid"));
		});
		o.put("delOrder", p -> {
			Map<String, Object> od = s.get("order", p.s("oid"));
			if (od == null)
				return Rep.err("订单不存在");
			int st = toInt(od.get("status"));
			if (st == 1 || st == 4)
				return Rep.err("进行中的订单不能删除");
			od.put("udel", 1);
			return Rep.ok("已删除");
		});
		o.put("applyCancelByUser", p -> {
			Map<String, Object> od = s.get("order", p.s("oid"));
			if (od == null || toInt(od.get("uid")) != p.uid())
				return Rep.err("订单不存在");
			if (toInt(od.get("status")) != 1)
				return Rep.err("小铺已出货, 不能取消了");
			od.put("is_apply_cancel", 1);
			s.mess(0, toInt(od.get("cid")), 5, "", "取消申请┼" + od.get("fname") + " 的买家申请取消订单");
			return Rep.ok("已通知小铺, 等待小铺同意");
		});
		o.put("addDianpin", p -> review(p, split(p.s("oid"), ",")));
		o.put("userDpAll", p -> {
			List<String> oids = split(p.s("oid_s"), ",");
			if (p.i("isall") == 1 || oids.isEmpty())
				for (Map<String, Object> od : s.by("order", "uid", p.uid()))
					if (toInt(od.get("status")) == 2)
						oids.add(str(od.get("id")));
			return review(p, oids);
		});
		o.put("EditDianpin", p -> {
			Map<String, Object> d = s.get("dianpin", p.has("id") ? p.s("id") : "-1");
			if (d == null && p.has("oid"))
				d = s.get("dianpin", s.get("order", p.s("oid")) == null ? -1 : s.get("order", p.s("oid")).get("dpid"));
			if (d == null || toInt(d.get("uid")) != p.uid())
				return Rep.err("点评不存在");
			for (String k : "dianpin,star_rating,r1,r2,r3,dianpin_pics,is_anonymous".split(","))
				if (p.has(k))
					d.put(k, k.equals("dianpin") || k.equals("dianpin_pics") ? p.s(k) : (Object) p.d(k));
			return Rep.ok("修改成功");
		});
		o.put("delDianpinByUid", p -> {
			Map<String, Object> d = s.get("dianpin", p.s("id"));
			if (d == null || toInt(d.get("uid")) != p.uid())
				return Rep.err("点评不存在");
			s.delete("dianpin", d.get("id"));
			for (Map<String, Object> od : s.by("order", "dpid", d.get("id"))) {
				od.put("dpid", 0);
				od.put("status", 2);
			}
			return Rep.ok("已删除");
		});
		o.put("addComplain", p -> {
			if (!p.has("content"))
				return Rep.err("投诉内容不能为空!");
			s.insert("complain", row("uid", p.uid(), "cid", p.i("cid"), "content", p.s("content"), "pics", p.s("pics")));
			return Rep.ok("提交成功");
		});
		o.put("appfun", p -> {
			Map<String, Object> od = s.get("order", p.s("oid"));
			if (od == null)
				return Rep.err("订单不存在");
			if ("sendQhdPhotoPush".equals(p.s("op"))) {
				od.put("put_log_img", p.s("img").replace("http://uploads.example/", s.base + "files/")); // the bucket's address (MyQuery.upload) is its /files/ here
				s.mess(toInt(od.get("uid")), 0, 2, "", "取货提醒┼" + od.get("fname") + " 已放到取货点");
				return Rep.ok("已通知买家");
			}
			Map<String, Object> q = s.get("qhd", p.has("sel_id") ? p.s("sel_id") : od.get("sel_id"));
			return Rep.ok().i("txt1", q == null ? od.get("sel_addr") : q.get("addr")).i("img", od.get("put_log_img"))
					.i("put_log_img", od.get("put_log_img")).i("txt2", od.get("fname") + " 已放到取货点");
		});
	}

	static Rep review(P p, List<String> oids) {
		if (p.d("star_rating") <= 0)
			return Rep.err("请选择星级!");
		if (p.s("dianpin").length() < 5 && !p.has("dianpin_pics") && p.has("dianpin"))
			return Rep.err("请输入至少5个字");
		int n = 0;
		for (String oid : oids) {
			Map<String, Object> od = s.get("order", oid);
			if (od == null || toInt(od.get("uid")) != p.uid() || toInt(od.get("status")) != 2)
				continue;
			Map<String, Object> d = s.insert("dianpin", row("oid", od.get("id"), "uid", od.get("uid"), "cid", od.get("cid"), "fsid", od.get("fsid"),
					"dianpin", p.s("dianpin"), "star_rating", p.d("star_rating"), "r1", p.d("r1"), "r2", p.d("r2"), "r3", p.d("r3"),
					"dianpin_pics", p.s("dianpin_pics"), "is_anonymous", p.i("is_anonymous"), "reply", "", "replytime", 0, "zan", 0));
			od.put("dpid", d.get("id"));
			od.put("status", 3);
			s.mess(0, toInt(od.get("cid")), 7, "", "新点评┼" + od.get("fname") + " 收到" + toInt(p.d("star_rating")) + "星点评");
			n++;
		}
		return n == 0 ? Rep.err("没有可点评的订单") : Rep.ok("点评成功, 谢谢!");
	}

	// ---- J17 red packets, J20/J21 account ----

	static Map<String, Object> redRow(Map<String, Object> r) {
		Map<String, Object> x = copy(r);
		long left = toLong(r.get("etime")) - System.currentTimeMillis();
		boolean used = toInt(r.get("stat")) != 0;
		x.put("money", money(num(r.get("money"))));
		x.put("remain_days", used ? "已使用" : left < 0 ? "已过期" : "剩" + (left / DAY + 1) + "天");
		x.put("end_date", date(toLong(r.get("etime")), "yyyy-MM-dd") + "到期");
		x.put("stat_int", used || left < 0 ? 2 : 1);
		x.put("isCanUse", used || left < 0 ? "false" : "true");
		x.put("tran_txt", used ? "已使用" : left < 0 ? "已过期" : "");
		x.put("desc", (num(r.get("need_money_min")) > 0 ? "满" + money(num(r.get("need_money_min"))) + "元可用; " : "")
				+ (toInt(r.get("cid")) > 0 ? "限" + str(s.get("cook", r.get("cid")) == null ? "" : s.get("cook", r.get("cid")).get("nickname")) + "使用" : "全场通用"));
		return x;
	}

	static void account() {
		o.put("getCouponByUid", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> r : s.by("red", "uid", p.uid()))
				l.add(redRow(r));
			return Rep.ok().page(sort(l, "stat_int", false), p);
		});
		o.put("delRedByUser", p -> {
			Map<String, Object> r = s.get("red", p.s("redid"));
			if (r == null || toInt(r.get("uid")) != p.uid())
				return Rep.err("红包不存在");
			s.delete("red", r.get("id"));
			return Rep.ok("已删除");
		});
		o.put("tranRed", p -> {
			Map<String, Object> to = s.first("user", "phone", p.s("to_phone"));
			if (to == null)
				return Rep.err("该手机号还未注册");
			int n = 0;
			for (String id : split(p.s("redids"), ",")) {
				Map<String, Object> r = s.get("red", id);
				if (r != null && toInt(r.get("uid")) == p.uid() && "true".equals(redRow(r).get("isCanUse"))) {
					r.put("uid", to.get("id"));
					n++;
				}
			}
			if (n > 0)
				s.mess(toInt(to.get("id")), 0, 0, "", "收到红包┼好友转给您" + n + "个红包");
			return n == 0 ? Rep.err("没有可转让的红包") : Rep.ok("已转让" + n + "个红包");
		});
		o.put("setRed", p -> {
			Map<String, Object> u = user(p);
			double m = p.d("p") > 0 ? p.d("p") : 5;
			s.insert("red", row("uid", u == null ? 1 : u.get("id"), "cid", 0, "l_id", 0, "tit", "测试红包", "desc", "", "money", m,
					"need_money_min", 0, "fids", "", "stat", 0, "etime", System.currentTimeMillis() + 7 * DAY));
			return Rep.ok("已发红包" + money(m) + "元");
		});
		o.put("sendSMS", p -> {
			String phone = p.s("phone");
			if (!phone.matches("1\\d{10}"))
				return Rep.err("请输入正确的手机号");
			String code = String.valueOf(1000 + new Random().nextInt(9000));
			s.codes.put(phone, code);
			return Rep.ok("验证码已发送");
		});
		o.put("userLoginByCode", p -> {
			String phone = p.s("phone");
			if (!checkCode(phone, p.s("code")))
				return Rep.err("验证码不正确");
			Map<String, Object> u = s.first("user", "phone", phone);
			if (u == null)
				u = s.insert("user", row("uname", "用户" + phone.substring(phone.length() - 4), "phone", phone, "pic", s.base + "img/male.png",
						"nid", 0, "black", 0));
			Rep r = Rep.ok("登录成功").i("user", sh.userRow(u));
			r.cookies.add("dhuid=" + u.get("id"));
			return r;
		});
		o.put("userChangePhone", p -> {
			Map<String, Object> u = user(p);
			if (u == null)
				return needLogin();
			String phone = p.s("phone");
			if (!checkCode(phone, p.s("code")))
				return Rep.err("验证码不正确");
			if (s.first("user", "phone", phone) != null)
				return Rep.err("该手机号已被使用");
			Map<String, Object> w = s.first("wallet", "phone", u.get("phone"));
			if (w != null)
				w.put("phone", phone);
			u.put("phone", phone);
			return Rep.ok("手机号已更换").i("user", sh.userRow(u));
		});
		o.put("isUserInBlack", p -> {
			Map<String, Object> u = s.get("user", p.s("uid"));
			return Rep.ok().i("isUserInBlack", u != null && toInt(u.get("black")) == 1 ? "true" : "false");
		});
		o.put("saveUserName", p -> {
			Map<String, Object> u = user(p);
			if (u == null)
				return needLogin();
			String n = p.s("uname");
			if (n.length() < 2 || n.length() > 18)
				return Rep.err("昵称必须是2-18位字符！");
			u.put("uname", n);
			return Rep.ok("昵称已修改").i("user", sh.userRow(u));
		});
		o.put("saveUserPic", p -> {
			Map<String, Object> u = user(p);
			if (u == null)
				return needLogin();
			u.put("pic", p.s("pic"));
			return Rep.ok("头像已修改").i("user", sh.userRow(u));
		});
		o.put("getUserAddrList", p -> Rep.ok().l(s.by("addr", "uid", p.uid())));
		o.put("getUserAddr", p -> {
			Map<String, Object> a = s.get("addr", p.s("id"));
			if (a == null)
				return Rep.err("地址不存在");
			return Rep.ok().all(a).i("user_address", a);
		});
		o.put("addUserAddr", p -> {
			if (user(p) == null)
				return needLogin();
			String why = addrWhy(p);
			if (why != null)
				return Rep.err(why);
			Map<String, Object> a = s.insert("addr", row("uid", p.uid(), "uaname", p.s("uaname"), "uaphone", p.s("uaphone"), "addr", p.s("addr")));
			return Rep.ok("保存成功").i("id", a.get("id"));
		});
		o.put("updateUserAddr", p -> {
			Map<String, Object> a = s.get("addr", p.s("id"));
			if (a == null)
				return Rep.err("地址不存在");
			String why = addrWhy(p);
			if (why != null)
				return Rep.err(why);
			a.put("uaname", p.s("uaname"));
			a.put("uaphone", p.s("uaphone"));
			a.put("addr", p.s("addr"));
			return Rep.ok("保存成功").i("id", a.get("id"));
		});
		o.put("delUserAddr", p -> s.delete("addr", p.s("id")) ? Rep.ok("已删除") : Rep.err("地址不存在"));
	}

	static String addrWhy(P p) {
		return !p.has("uaname") ? "姓名不能为空!" : !p.has("uaphone") ? "电话不能为空!" : !p.has("addr") ? "详细地址不能为空!" : null;
	}

	/** A code is good once: it must be the last one sent to the phone. */
	static boolean checkCode(String phone, String code) {
		String c = s.codes.get(phone);
		if (c == null || !c.equals(code))
			return false;
		s.codes.remove(phone);
		return true;
	}

	// ---- J18 wallet ----

	static void wallet() {
		o.put("getBalInfo", p -> Rep.ok().i("mon", money(s.bal(p.s("phone")))));
		o.put("getBalList", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> b : s.by("ballog", "phone", p.s("phone"))) {
				Map<String, Object> x = copy(b);
				x.put("mon", (num(b.get("mon")) > 0 ? "+" : "") + money(num(b.get("mon"))));
				x.put("ctime", date(toLong(b.get("ctime")), "yyyy-MM-dd HH:mm"));
				x.put("ms", b.get("ctime"));
				l.add(x);
			}
			return Rep.ok().page(sort(l, "ms", true), p);
		});
		o.put("balRecharge", p -> {
			String phone = p.s("phone");
			double mon = p.d("mon");
			if (phone.isEmpty())
				return Rep.err("请先登录再操作");
			if (mon <= 0)
				return Rep.err("请输入充值的金额");
			if (p.i("type") == 1) {
				Map<String, Object> c = s.first("cook", "phone", phone);
				if (c == null)
					return Rep.err("只有小铺可以从收入转入");
				double can = Cook.withdrawable(toInt(c.get("id")));
				if (mon > can + 0.001)
					return Rep.err("最多可转入" + money(can) + "元");
				c.put("taken", money(num(c.get("taken")) + mon).doubleValue());
				s.balAdd(phone, mon, "收入转入");
				return Rep.ok("充值成功").i("mon", money(s.bal(phone)));
			}
			String sn = s.sn();
			s.insert("recharge", row("sn", sn, "phone", phone, "mon", mon, "paid", 0));
			Map<String, Object> u = s.first("user", "phone", phone);
			Map<String, Object> charge = row("id", "ch_" + sn, "object", "charge", "order_no", sn, "amount", Math.round(mon * 100),
					"channel", p.i("type") == 3 ? "wx" : "alipay", "currency", "cny", "subject", "余额充值", "paid", false);
			return Rep.ok().i("needpay", "true").i("oid", sn).i("uid", u == null ? "" : u.get("id"))
					.i("charge", com.alibaba.fastjson.JSON.toJSONString(charge));
		});
		o.put("getBalAccountByPhone", p -> {
			Map<String, Object> w = s.wallet(p.s("phone"));
			return Rep.ok().i("ali", w.get("ali")).i("pay_name", w.get("pay_name")).i("mon", money(num(w.get("mon"))));
		});
		o.put("setBalAccount", p -> {
			if (!p.has("pay_name"))
				return Rep.err("请填写支付宝真实姓名");
			if (!p.has("ali"))
				return Rep.err("请填写支付宝帐号");
			Map<String, Object> w = s.wallet(p.s("phone"));
			w.put("ali", p.s("ali"));
			w.put("pay_name", p.s("pay_name"));
			return Rep.ok("保存成功");
		});
		o.put("balWithdraw", p -> {
			String phone = p.s("phone");
			double mon = p.d("mon");
			Map<String, Object> w = s.wallet(phone);
			if (str(w.get("ali")).isEmpty())
				return Rep.err("请填写支付宝帐号");
			if (mon <= 0)
				return Rep.err("请填写正确的提现金额");
			if (!s.balAdd(phone, -mon, "提现到支付宝 " + w.get("ali")))
				return Rep.err("余额不足");
			s.insert("withdraw", row("phone", phone, "mon", mon, "ali", w.get("ali"), "status", 0));
			return Rep.ok("提现申请已提交, 1-3个工作日到账");
		});
	}

	// ---- J22 messages ----

	static void messages() {
		o.put("sendMsgToCook", p -> {
			if (!p.has("content"))
				return Rep.err("请输入留言内容");
			if (user(p) == null)
				return needLogin();
			if (s.get("cook", p.s("cid")) == null)
				return Rep.err("小铺不存在");
			s.insert("chat", row("uid", p.uid(), "cid", p.i("cid"), "fromtype", 1, "content", p.s("content"), "status", 0));
			return Rep.ok("留言已发送");
		});
		o.put("cookReplytoUser", p -> {
			if (!p.has("content"))
				return Rep.err("请输入回复内容");
			s.insert("chat", row("uid", p.i("uid"), "cid", p.cid(), "fromtype", 2, "content", p.s("content"), "status", 0, "mid", p.i("mid")));
			return Rep.ok("回复已发送");
		});
		// utype 1 buyer / 2 cook (id = uid / cid); mtype 1 one row per contact, 2 all messages, 3 notices
		o.put("getMessagelistNew", p -> {
			boolean user = p.i("utype") == 1;
			int id = p.i("id");
			List<Map<String, Object>> l = new ArrayList<>();
			if (p.i("mtype") == 3) {
				for (Map<String, Object> m : s.rows("mess"))
					if (toInt(m.get("uid")) == 0 && toInt(m.get("cid")) == 0 || user && toInt(m.get("uid")) == id || !user && toInt(m.get("cid")) == id) {
						Map<String, Object> x = copy(m);
						String c = str(m.get("content"));
						x.put("tit", c.contains("┼") ? c.split("┼")[0] : "通知");
						x.put("content", c.contains("┼") ? c.split("┼", 2)[1] : c);
						x.put("status", read(m, user ? id : 0, user ? 0 : id) ? 1 : 0);
						l.add(x);
					}
				return Rep.ok().page(sort(l, "ctime", true), p);
			}
			Map<Integer, Map<String, Object>> last = new LinkedHashMap<>();
			for (Map<String, Object> c : sort(new ArrayList<>(s.rows("chat")), "ctime", true)) {
				if (toInt(c.get(user ? "uid" : "cid")) != id || toInt(c.get(user ? "udel" : "cdel")) == 1)
					continue;
				int other = toInt(c.get(user ? "cid" : "uid"));
				Map<String, Object> x = copy(c);
				Map<String, Object> who = user ? s.get("cook", other) : s.get("user", other);
				x.put("name", who == null ? "" : who.get(user ? "nickname" : "uname"));
				x.put("pic", who == null ? "" : who.get("pic"));
				x.put("message", c.get("content"));
				x.put("mtime", date(toLong(c.get("ctime")), "MM-dd HH:mm"));
				x.put("isCanReply", toInt(c.get("fromtype")) == (user ? 2 : 1) ? "true" : "false");
				if (p.i("mtype") == 1) {
					if (last.containsKey(other))
						continue;
					x.put("id", other);
					last.put(other, x);
				}
				l.add(x);
			}
			return Rep.ok().page(l, p);
		});
		o.put("delMessByMidAndType", p -> {
			Map<String, Object> c = s.get("chat", p.s("mid"));
			if (c == null)
				return Rep.err("消息不存在");
			c.put(p.i("mytype") == 1 ? "udel" : "cdel", 1);
			return Rep.ok("已删除");
		});
		o.put("delMessByUCid", p -> {
			boolean user = p.i("mytype") == 1;
			for (Map<String, Object> c : s.rows("chat"))
				if (toInt(c.get(user ? "uid" : "cid")) == p.i("myid") && toInt(c.get(user ? "cid" : "uid")) == p.i("ucid"))
					c.put(user ? "udel" : "cdel", 1);
			return Rep.ok("已删除");
		});
		o.put("getYxToken", p -> {
			String accid = p.s("accid");
			if (accid.isEmpty())
				return Rep.err("登录失败!");
			Map<String, Object> t = s.first("yx", "accid", accid);
			if (t == null)
				t = s.insert("yx", row("accid", accid, "token", Integer.toHexString((accid + System.nanoTime()).hashCode())));
			return Rep.ok().i("token", t.get("token"));
		});
	}

	static final Pattern UID = Pattern.compile("uid=(\\d+)");

	static int uidOfQr(String qr) {
		Matcher m = UID.matcher(qr);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}
}
