// Stand-in for the app's backend: the seller ("cook") side endpoints (jobs J27-J53), each doing its
// work on the one Store: login and shop profile, dishes, stock, boards, orders and shipping, group
// buys, red packets, discounts, VIP customers, commission, income and payouts.
package stubs.server;

import java.util.*;

import static stubs.server.Store.*;

class Cook {
	static Store s;
	static Shop sh;
	static Map<String, Backend.Op> o;

	static void register(Store store, Map<String, Backend.Op> ops) {
		s = store;
		sh = new Shop(store);
		o = ops;
		account();
		dishes();
		orders();
		hp();
		promo();
		income();
		pages();
	}

	/** The cook of the request; cpass, when given, must match. */
	static Map<String, Object> me(P p) {
		Map<String, Object> c = s.get("cook", p.cid());
		if (c != null && p.has("cpass") && !p.s("cpass").equals(str(c.get("cpass"))))
			return null;
		return c;
	}

	static Rep noCook() {
		return Rep.err("请先登录小铺!");
	}

	static Rep withCook(Rep r, Map<String, Object> c) {
		Map<String, Object> x = sh.cookRow(c);
		c.putIfAbsent("token", Long.toHexString(new Random().nextLong()));
		x.put("token", c.get("token"));
		r.i("cook", x).i("cid", c.get("id")).i("cpass", c.get("cpass"));
		r.cookies.add("dhcid=" + c.get("id"));
		return r;
	}

	/** Splits a ┬-joined list written with a leading ┬ ("┬a┬b"). */
	static List<String> parts(String v) {
		List<String> l = split(v.startsWith("┬") ? v.substring(1) : v, "┬");
		return l;
	}

	// ---- J27-J29, J52 account and profile ----

	static void account() {
		o.put("CookLogin", p -> {
			Map<String, Object> c = s.first("cook", "phone", p.s("cname"));
			if (c == null)
				return Rep.err("该手机号还没有注册小铺");
			if (!p.s("cpass").equals(str(c.get("cpass"))))
				return Rep.err("密码不正确");
			c.put("did", p.s("did"));
			return withCook(Rep.ok("登录成功"), c);
		});
		o.put("ForgetPass", p -> {
			Map<String, Object> c = s.first("cook", "phone", p.s("phone"));
			if (c == null)
				return Rep.err("该手机号还没有注册小铺");
			if (p.s("cpass").length() < 6)
				return Rep.err("密码不能少于6位!");
			if (!Buyer.checkCode(p.s("phone"), p.s("code")))
				return Rep.err("验证码不正确");
			c.put("cpass", p.s("cpass"));
			return Rep.ok("密码已重置, 请重新登录");
		});
		o.put("CookReg", p -> {
			String phone = p.s("phone");
			if (!p.has("nickname"))
				return Rep.err("小铺昵称不能为空!");
			if (!phone.matches("1\\d{10}"))
				return Rep.err("请输入正确的手机号");
			if (s.first("cook", "phone", phone) != null)
				return Rep.err("该手机号已注册过小铺");
			if (p.s("cpass").length() < 6)
				return Rep.err("密码不能少于6位!");
			if (s.get("nei", p.s("nid")) == null)
				return Rep.err("所在小区不能为空!");
			// a logged-in buyer (whose phone the buyer login checked) registers without a code
			// (CookRegNewAct); a new shop needs the SMS code
			Map<String, Object> u = s.first("user", "phone", phone);
			boolean known = u != null && !p.m.containsKey("code") && (p.uid() == 0 || p.uid() == toInt(u.get("id")));
			if (!known && !Buyer.checkCode(phone, p.s("code")))
				return Rep.err("验证码不正确");
			Map<String, Object> n = s.get("nei", p.s("nid"));
			Map<String, Object> c = s.insert("cook", row("nickname", p.s("nickname"), "phone", phone, "cpass", p.s("cpass"),
					"pic", p.has("pic") ? p.s("pic") : s.base + "img/cook.png", "sex", p.s("sex"), "nid", p.i("nid"), "addr", p.s("addr"),
					"lat", p.has("lat") ? p.d("lat") : num(n.get("lat")), "lng", p.has("lng") ? p.d("lng") : num(n.get("lng")),
					"notice", "", "desc", "", "pics", "", "back_pic", "", "realname", p.s("realname"), "idno", p.s("idno"),
					"refcode", p.s("refcode"), "supply_type", 1, "supply_money", 0, "rebate_open", 0, "rate", 0, "status", 1));
			return withCook(Rep.ok("注册成功"), c);
		});
		o.put("CookRegMore1", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			for (String k : "nickname,sex,pic,idno,realname".split(","))
				if (p.has(k))
					c.put(k, p.s(k));
			return withCook(Rep.ok("资料已保存"), c);
		});
		o.put("CookRegMore2", p -> set(p, "supply_type"));
		o.put("CookRegMore3", p -> set(p, "supply_addr,supply_dic,supply_money"));
		o.put("updateCookRealInfo", p -> {
			if (!p.has("realname"))
				return Rep.err("真实姓名不能为空!");
			if (!p.has("idno"))
				return Rep.err("身份证号不能为空!");
			Map<String, Object> c = me(p);
			if (c != null)
				c.put("issign", 1);
			return set(p, "realname,idno,pic:idpic");
		});
		o.put("UpdateCookHealthPic", p -> set(p, "imgsrc:healthpic"));
		o.put("setShopAuth", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			Map<String, Object> a = null;
			for (Map<String, Object> x : s.by("auth", "cid", c.get("id")))
				if (toInt(x.get("type")) == p.i("type"))
					a = x;
			if (a == null)
				a = s.insert("auth", row("cid", c.get("id"), "type", p.i("type")));
			a.put("pics", p.s("pics"));
			a.put("status", 0);
			return Rep.ok("已提交, 等待审核");
		});
		// tags: states of real name, health certificate and signature (0 none, 1 submitted, 2 passed);
		// rows: one per certificate type with its state in "tag"
		o.put("getCookAuth", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> a : s.by("auth", "cid", c.get("id"))) {
				Map<String, Object> x = copy(a);
				x.put("tag", split(a.get("pics"), ",").isEmpty() ? 0 : toInt(a.get("status")) == 2 ? 2 : 1);
				x.put("list", split(a.get("pics"), ","));
				l.add(x);
			}
			int real = str(c.get("realname")).isEmpty() || str(c.get("idno")).isEmpty() ? 0 : 2;
			int health = str(c.get("healthpic")).isEmpty() ? 0 : 1;
			int sign = toInt(c.get("issign")) == 1 ? 2 : 0;
			return Rep.ok().i("tags", real + "," + health + "," + sign).i("healthpic", c.get("healthpic"))
					.i("realInfoAndSign", row("realname", c.get("realname"), "idno", c.get("idno"), "pic", c.get("idpic"), "issign", toInt(c.get("issign"))))
					.l(l);
		});
		o.put("setCookNotic", p -> {
			if (p.s("content").length() >= 500)
				return Rep.err("请不要输入超过500个字哦,现在的字数为:" + p.s("content").length());
			return set(p, "content:notice");
		});
		o.put("getCookDesc", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return Rep.err("小铺不存在");
			return Rep.ok().i("desc", c.get("desc")).i("pics", c.get("pics")).i("info", row("desc", c.get("desc"), "pics", c.get("pics")));
		});
		o.put("ChangeCookDesc", p -> {
			if (!p.has("desc"))
				return Rep.err("简介不能为空!");
			return set(p, "desc,pics");
		});
		o.put("CookInfoChange", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			if (p.m.containsKey("nickname") && !p.has("nickname"))
				return Rep.err("昵称不能为空!");
			for (String k : "nickname,sex,pic,addr".split(","))
				if (p.has(k))
					c.put(k, p.s(k));
			if (p.has("nid") && s.get("nei", p.s("nid")) != null)
				c.put("nid", p.i("nid"));
			if (p.has("lat"))
				c.put("lat", p.d("lat"));
			if (p.has("lng"))
				c.put("lng", p.d("lng"));
			return withCook(Rep.ok("保存成功"), c);
		});
		o.put("setCookBack_pic", p -> set(p, "back_pic"));
		o.put("UpdateCookPass", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return noCook();
			if (!p.s("cpass_old").equals(str(c.get("cpass"))))
				return Rep.err("原始密码不正确");
			if (p.s("cpass_new").length() < 6)
				return Rep.err("密码不能少于6位!");
			c.put("cpass", p.s("cpass_new"));
			return Rep.ok("密码已修改").i("cpass", c.get("cpass"));
		});
		o.put("getCookMoreInfo", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return noCook();
			List<Map<String, Object>> l = new ArrayList<>();
			for (String pic : split(c.get("morepics"), ","))
				l.add(row("imgsrc", pic));
			return Rep.ok().i("moreinfo1", c.get("moreinfo1")).i("moreinfo2", c.get("moreinfo2")).l(l);
		});
		o.put("UpdateCookMoreInfo", p -> set(p, "moreinfo1,moreinfo2,pics:morepics"));
		o.put("getQrOfCook", p -> Backend.qr(s.base + "c?n=" + p.cid()));
		o.put("getCookAccount", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return noCook();
			return Rep.ok().all(pick(new LinkedHashMap<>(), c, "pay_name,account_bank,account_num,account_name,account_city"));
		});
		o.put("UpdateCookAccount", p -> {
			if (!p.has("account_num"))
				return Rep.err("请填写银行卡号");
			if (!p.has("pay_name") && !p.has("account_name"))
				return Rep.err("请填写收款人姓名");
			return set(p, "pay_name,account_bank,account_num,account_name,account_city");
		});
	}

	/** Writes the named params ("param" or "param:field") onto the logged-in cook. */
	static Rep set(P p, String keys) {
		Map<String, Object> c = me(p);
		if (c == null)
			return noCook();
		for (String k : keys.split(",")) {
			String[] kv = k.split(":");
			if (p.m.containsKey(kv[0]))
				c.put(kv.length > 1 ? kv[1] : kv[0], p.s(kv[0]));
		}
		return withCook(Rep.ok("保存成功"), c);
	}

	// ---- J35-J41 dishes, goods, boards, stock ----

	static Map<String, Object> mine(P p, String table, String key) {
		Map<String, Object> r = s.get(table, p.s(key));
		return r != null && toInt(r.get("cid")) == p.cid() ? r : null;
	}

	static Map<String, Object> dishRow(Map<String, Object> f) {
		Map<String, Object> x = sh.foodRow(f, null, 0);
		x.put("food_addr_set", Buyer.qhdTxt(f.get("sel_ids")));
		List<Map<String, Object>> ks = sh.kinds(f);
		x.put("txt", ks.isEmpty() ? stockTxt(toInt(f.get("num"))) : ks.size() + "个型号");
		x.put("num_set", f.get("num"));
		x.put("ids", f.get("sel_ids"));
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> k : ks)
			b.append(b.length() > 0 ? "├" : "").append(k.get("kind_name")).append("┬").append(money(num(k.get("price"))));
		x.put("food_kinds", b.toString());
		// on the cook's own list the tags are texts: the shop boards holding the dish
		List<Object> tags = new ArrayList<>();
		for (Map<String, Object> bd : s.by("board", "cid", f.get("cid")))
			if (inList(bd.get("fids"), f.get("id")))
				tags.add(bd.get("b_tit"));
		x.put("tags", tags);
		return x;
	}

	static String stockTxt(int n) {
		return n < 0 ? "不限" : n == 0 ? "已售完" : "剩余" + n + "份";
	}

	static List<Map<String, Object>> myDishes(int cid, boolean liveOnly) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> f : sort(s.by("food", "cid", cid), "idx", false))
			if (!liveOnly || toInt(f.get("pstatus")) == 1)
				l.add(dishRow(f));
		return l;
	}

	static void dishes() {
		o.put("getFoodSupplyByCid", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return noCook();
			return Rep.ok().l(myDishes(toInt(c.get("id")), false)).i("kind2_tit", s.config.get("kind2_tit")).i("kind2_tip", s.config.get("kind2_tip"));
		});
		o.put("getFoodSupplyByFsid", p -> {
			Map<String, Object> f = s.get("food", p.s("fsid"));
			if (f == null)
				return Rep.err("该美食不存在");
			Map<String, Object> x = dishRow(f);
			Map<String, Object> cate = null;
			for (Map<String, Object> g : s.rows("cates"))
				for (Map<String, Object> c : (List<Map<String, Object>>) g.get("list"))
					if (toInt(c.get("id")) == toInt(f.get("cate_id")))
						cate = c;
			x.put("cate_name", cate == null ? "" : cate.get("cate_name"));
			x.put("is_fm_help", toInt(f.get("is_fm_help")));
			List<Map<String, Object>> ks = new ArrayList<>();
			for (Map<String, Object> k : sh.kinds(f)) {
				Map<String, Object> y = copy(k);
				y.put("knum_set", k.get("knum"));
				y.put("price", money(num(k.get("price"))));
				ks.add(y);
			}
			if (p.i("isgoods") == 1) {
				x.put("fname", str(f.get("fname_g")).isEmpty() ? f.get("fname") : f.get("fname_g"));
				x.put("finfo", str(f.get("finfo_g")).isEmpty() ? f.get("finfo") : f.get("finfo_g"));
			}
			List<Map<String, Object>> pics = new ArrayList<>();
			for (String pic : split(p.i("isgoods") == 1 && !str(f.get("goods_pic")).isEmpty() ? f.get("goods_pic") : f.get("pics"), ","))
				pics.add(row("imgsrc", pic, "img", pic));
			return Rep.ok().i("item", x).i("kinds", ks).l(pics);
		});
		o.put("addFoodSupply", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			String why = dishWhy(p);
			if (why != null)
				return Rep.err(why);
			int idx = 0;
			for (Map<String, Object> f : s.by("food", "cid", c.get("id")))
				idx = Math.max(idx, toInt(f.get("idx")));
			Map<String, Object> f = s.insert("food", row("cid", c.get("id"), "pstatus", 1, "idx", idx + 1, "sellnum", 0, "zan", 0));
			fillDish(f, p);
			return withCook(Rep.ok("发布成功").i("fsid", f.get("id")), c);
		});
		o.put("updateFoodSupply", p -> {
			Map<String, Object> f = s.get("food", p.s("fsid"));
			if (f == null || toInt(f.get("cid")) != p.cid())
				return Rep.err("该美食不存在");
			String why = dishWhy(p);
			if (why != null)
				return Rep.err(why);
			fillDish(f, p);
			return withCook(Rep.ok("修改成功").i("fsid", f.get("id")), s.get("cook", p.cid()));
		});
		o.put("delFoodSupply", p -> {
			Map<String, Object> f = s.get("food", p.s("fsid"));
			if (f == null)
				return Rep.err("该美食不存在");
			if (!s.where("order", x -> toInt(x.get("fsid")) == toInt(f.get("id")) && toInt(x.get("status")) == 1).isEmpty())
				return Rep.err("该美食还有未出货的订单, 不能删除");
			s.delete("food", f.get("id"));
			return Rep.ok("已删除");
		});
		o.put("publishFood", p -> {
			List<String> ids = split(p.s("fsids"), ","), sts = split(p.s("pstatuses"), ",");
			for (int i = 0; i < ids.size(); i++) {
				Map<String, Object> f = s.get("food", ids.get(i));
				if (f == null)
					return Rep.err("该美食不存在");
				f.put(p.i("isgoods") == 1 ? "pstatus_g" : "pstatus", toInt(i < sts.size() ? sts.get(i) : "1"));
			}
			return Rep.ok(sts.contains("0") ? "已下线" : "已上线");
		});
		o.put("orderFoodIndex", p -> {
			int i = 1;
			for (String id : split(p.s("fids"), ",")) {
				Map<String, Object> f = s.get("food", id);
				if (f != null)
					f.put("idx", i++);
			}
			return Rep.ok("排序已保存");
		});
		o.put("getVodToken", p -> Rep.ok().i("accessKeyId", "local").i("accessKeySecret", "local").i("securityToken", "local-" + p.cid())
				.i("expriedTime", date(System.currentTimeMillis() + 3600000, "yyyy-MM-dd'T'HH:mm:ss'Z'")).i("max_second", 60));
		o.put("getVodById", p -> {
			String v = p.s("videoId");
			for (String name : s.files.keySet())
				if (!v.isEmpty() && name.startsWith(v + "-"))
					return Rep.ok().i("url", s.base + "files/" + name).i("img", s.base + "img/video.png");
			return Rep.err("视频还在处理中, 请稍后");
		});
		o.put("setGoods", p -> {
			Map<String, Object> f = s.get("food", p.s("fid"));
			if (f == null || toInt(f.get("cid")) != p.cid())
				return Rep.err("对不起, 您不能发布资源\n货源必须是已发布过的商品");
			for (String k : "fname_g,finfo_g,goods_pic,goods_price,price_des_g".split(","))
				if (p.m.containsKey(k))
					f.put(k, p.s(k));
			f.put("pstatus_g", 1);
			f.put("utime_g", System.currentTimeMillis());
			return Rep.ok("货源已发布");
		});
		o.put("getGoodsList", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> f : s.rows("food")) {
				if (p.has("cid") ? toInt(f.get("cid")) != p.i("cid") || !f.containsKey("pstatus_g") : toInt(f.get("pstatus_g")) != 1)
					continue;
				if (p.has("key") && !(str(f.get("fname_g")) + f.get("fname")).contains(p.s("key")))
					continue;
				Map<String, Object> x = dishRow(f);
				x.put("fname_g", str(f.get("fname_g")).isEmpty() ? f.get("fname") : f.get("fname_g"));
				x.put("finfo_g", str(f.get("finfo_g")).isEmpty() ? f.get("finfo") : f.get("finfo_g"));
				x.put("goods_price", str(f.get("goods_price")).isEmpty() ? x.get("price") : f.get("goods_price"));
				x.put("price_des_g", str(f.get("price_des_g")).isEmpty() ? f.get("price_des") : f.get("price_des_g"));
				x.put("status_g", toInt(f.get("pstatus_g")));
				x.put("utime_g", date(toLong(f.containsKey("utime_g") ? f.get("utime_g") : f.get("ctime")), "yyyy-MM-dd"));
				x.put("tit", x.get("fname_g"));
				x.put("desc", x.get("finfo_g"));
				x.put("turl", s.base + "f.do?n=" + f.get("id"));
				l.add(x);
			}
			return Rep.ok().page(l, p);
		});
		o.put("delGoods", p -> {
			Map<String, Object> f = mine(p, "food", "fid");
			if (f == null)
				return Rep.err("货源不存在");
			for (String k : "fname_g,finfo_g,goods_pic,goods_price,price_des_g,pstatus_g,utime_g".split(","))
				f.remove(k);
			return Rep.ok("已删除");
		});
		o.put("getFoodsLive", p -> Rep.ok().l(myDishes(p.cid(), true)));
		o.put("getFoodMakeList", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> f : myDishes(p.cid(), false)) {
				Map<String, Object> m = null;
				for (Map<String, Object> a : s.by("foodmake", "cid", p.cid()))
					if (inList(a.get("fids"), f.get("id")))
						m = a;
				f.put("tit", m == null ? f.get("fname") : m.get("tit"));
				f.put("fm_stat", m == null ? 0 : toInt(m.get("draft")) == 1 ? -2 : 1);
				f.put("shareTxt", f.get("tit"));
				f.put("shareUrl", s.base + "getFoodMake_wap.do?fid=" + (m == null ? 0 : m.get("id")));
				f.put("ctime", date(toLong(f.get("ctime")), "yyyy-MM-dd"));
				// the kind names, ┬-joined, that the group's kind picker (HpSelKindAct) starts ticked
				List<String> kinds = new ArrayList<>();
				for (Map<String, Object> k : sh.kinds(s.get("food", f.get("id"))))
					kinds.add(str(k.get("kind_name")));
				f.put("food_kinds", String.join("┬", kinds));
				l.add(f);
			}
			for (Map<String, Object> a : s.by("foodmake", "cid", p.cid()))
				if (split(a.get("fids"), ",").isEmpty()) {
					Map<String, Object> x = Buyer.fmRow(a);
					x.put("id", -toInt(a.get("id")));
					x.put("fname", a.get("tit"));
					x.put("fm_stat", toInt(a.get("draft")) == 1 ? -2 : 1);
					l.add(x);
				}
			return Rep.ok().page(l, p);
		});
		o.put("getFoodMakeCook", p -> {
			Map<String, Object> a = article(p.i("id"));
			if (a == null) {
				Map<String, Object> f = s.get("food", p.s("id"));
				return f == null ? Rep.err("文章不存在") : Rep.ok().i("tit", f.get("fname")).i("procd", "");
			}
			return Rep.ok().all(a);
		});
		o.put("getFoodMake", p -> {
			Map<String, Object> a = article(p.i("fid"));
			if (a == null)
				return Rep.err("文章不存在");
			Map<String, Object> c = s.get("cook", a.get("cid"));
			Map<String, Object> x = Buyer.fmRow(a);
			x.put("procd", a.get("procd"));
			x.put("nickname", c == null ? "" : c.get("nickname"));
			x.put("cpic", c == null ? "" : c.get("pic"));
			x.put("fname", a.get("tit"));
			x.put("fpic", x.get("pic"));
			List<String> names = new ArrayList<>();
			for (String uid : split(a.get("zans"), ",")) {
				Map<String, Object> u = s.get("user", uid);
				if (u != null)
					names.add(str(u.get("uname")));
			}
			x.put("zan_unames", String.join(",", names));
			List<Map<String, Object>> dps = new ArrayList<>();
			for (Map<String, Object> d : s.by("fmdp", "fid", a.get("id"))) {
				Map<String, Object> y = copy(d);
				Map<String, Object> u = s.get("user", d.get("uid"));
				y.put("uname", u == null ? "" : u.get("uname"));
				y.put("txt", d.get("dp"));
				dps.add(y);
			}
			return Rep.ok().all(x).l(dps);
		});
		o.put("setFoodMake", p -> {
			Map<String, Object> a = article(p.has("id") ? p.i("id") : p.i("fid"));
			if (a == null) {
				if (p.cid() <= 0)
					return noCook();
				Map<String, Object> f = s.get("food", p.has("id") ? p.s("id") : "0");
				a = s.insert("foodmake", row("cid", p.cid(), "fids", f == null ? "" : f.get("id"), "zan", 0));
			}
			// FoodMakeAct deletes an article by saving it empty
			if (!p.has("procd") && p.i("saveLocal") != 1) {
				s.delete("foodmake", a.get("id"));
				return Rep.ok("已删除");
			}
			if (p.m.containsKey("tit"))
				a.put("tit", p.s("tit"));
			a.put("procd", p.s("procd"));
			a.put("draft", p.i("saveLocal") == 1 ? 1 : 0);
			return Rep.ok("保存成功").i("id", a.get("id"));
		});
		o.put("zanFoodMake", p -> {
			Map<String, Object> a = article(p.i("fid"));
			if (a == null)
				return Rep.err("文章不存在");
			if (inList(a.get("zans"), p.uid()))
				return Rep.err("您已经赞过啦");
			a.put("zans", str(a.get("zans")) + "," + p.uid());
			a.put("zan", toInt(a.get("zan")) + 1);
			return Rep.ok("谢谢您的赞");
		});
		o.put("dpFoodMake", p -> {
			if (article(p.i("fid")) == null)
				return Rep.err("文章不存在");
			s.insert("fmdp", row("fid", p.i("fid"), "uid", p.uid(), "dp", p.s("dp"), "reply_uid", p.s("reply_uid")));
			return Rep.ok("评论成功");
		});
		o.put("getFinfoByid", p -> {
			Map<String, Object> f = s.get("food", p.s("fid"));
			return f == null ? Rep.err("该美食不存在") : Rep.ok().i("finfo", f.get("finfo")).i("fname", f.get("fname"));
		});
		o.put("getFoodKindsById", p -> {
			Map<String, Object> f = s.get("food", p.s("fid"));
			if (f == null)
				return Rep.err("该美食不存在");
			List<Map<String, Object>> l = new ArrayList<>();
			List<Map<String, Object>> ks = sh.kinds(f).isEmpty() ? Collections.singletonList(row("kind_name", "", "price", f.get("price"), "kdtype", 0))
					: sh.kinds(f);
			for (Map<String, Object> k : ks) {
				Map<String, Object> x = copy(k);
				x.put("price", money(num(k.get("price"))));
				if (p.i("is_no_out") == 1) {
					int n = 0;
					Map<String, Object> last = null;
					for (Map<String, Object> od : s.by("order", "fsid", f.get("id")))
						if (toInt(od.get("status")) == 1 && str(od.get("food_kind")).equals(str(k.get("kind_name")))) {
							n += toInt(od.get("num"));
							last = od;
						}
					x.put("num", n);
					x.put("oid", last == null ? 0 : last.get("id"));
					x.put("uid", last == null ? 0 : last.get("uid"));
					x.put("odate", last == null ? "" : date(toLong(last.get("ctime")), "MM-dd"));
				}
				l.add(x);
			}
			return Rep.ok().l(l);
		});
		o.put("getFoodsAndFks", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> f : sort(s.by("food", "cid", p.cid()), "idx", false)) {
				Map<String, Object> x = dishRow(f);
				x.put("fid", f.get("id"));
				List<Map<String, Object>> ks = new ArrayList<>();
				for (Map<String, Object> k : sh.kinds(f))
					ks.add(row("kind_name", k.get("kind_name"), "price", money(num(k.get("price"))), "kdtype", k.get("kdtype")));
				x.put("fklist", ks);
				l.add(x);
			}
			return Rep.ok().l(l);
		});
		o.put("getBoardOfCook", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> b : sort(s.by("board", "cid", p.cid()), "idx", false)) {
				Map<String, Object> x = copy(b);
				List<Map<String, Object>> fl = new ArrayList<>();
				for (String fid : split(b.get("fids"), ",")) {
					Map<String, Object> f = s.get("food", fid);
					if (f != null)
						fl.add(row("id", f.get("id"), "fname", f.get("fname"), "pic", sh.pic(f)));
				}
				x.put("flist", fl);
				x.put("pic", fl.isEmpty() ? "" : fl.get(0).get("pic"));
				l.add(x);
			}
			return Rep.ok().page(l, p);
		});
		o.put("addBoardOfCook", p -> board(p, s.insert("board", row("cid", p.cid(), "idx", s.by("board", "cid", p.cid()).size() + 1))));
		o.put("updateBoardOfCook", p -> {
			Map<String, Object> b = mine(p, "board", "bid");
			return b == null ? Rep.err("版块不存在") : board(p, b);
		});
		o.put("delBoardOfCook", p -> {
			Map<String, Object> b = mine(p, "board", "bid");
			if (b == null)
				return Rep.err("版块不存在");
			s.delete("board", b.get("id"));
			return Rep.ok("已删除");
		});
		o.put("orderBoardIndex", p -> {
			int i = 1;
			for (String id : split(p.s("bids"), ",")) {
				Map<String, Object> b = s.get("board", id);
				if (b != null)
					b.put("idx", i++);
			}
			return Rep.ok("排序已保存");
		});
		o.put("getInventorySetList", p -> {
			if (p.has("fid")) {
				Map<String, Object> f = mine(p, "food", "fid");
				if (f == null)
					return Rep.err("该美食不存在");
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> k : sh.kinds(f))
					l.add(row("kind_name", k.get("kind_name"), "num", k.get("knum"), "txt", stockTxt(toInt(k.get("knum")))));
				return Rep.ok().i("isFkAll", toInt(f.get("isFkAll"))).i("txt", toInt(f.get("isFkAll")) == 1 ? "统一" + stockTxt(toInt(f.get("num"))) : "").l(l);
			}
			List<Map<String, Object>> l = myDishes(p.cid(), false);
			// a dish with kinds has no txt: the app shows 多型号 and sets it per kind (InventorySetFk)
			for (Map<String, Object> x : l)
				x.put("txt", sh.kinds(s.get("food", x.get("id"))).isEmpty() ? stockTxt(toInt(x.get("num"))) : "");
			return Rep.ok().i("txt", "").l(l);
		});
		o.put("setFoodInventory", p -> {
			Map<String, Object> f = mine(p, "food", "fid");
			if (f == null)
				return Rep.err("该美食不存在");
			int n = p.i("num");
			if (p.has("food_kind") && p.i("isFkAll") != 1) {
				Map<String, Object> k = sh.kind(f, p.s("food_kind"));
				if (k == null)
					return Rep.err("型号不存在");
				k.put("knum", n);
				f.put("isFkAll", 0);
				int sum = 0;
				for (Map<String, Object> x : sh.kinds(f))
					sum = toInt(x.get("knum")) < 0 || sum < 0 ? -1 : sum + toInt(x.get("knum"));
				f.put("num", sum);
			} else {
				f.put("num", n);
				for (Map<String, Object> k : sh.kinds(f))
					k.put("knum", n);
				f.put("isFkAll", sh.kinds(f).isEmpty() ? 0 : 1);
			}
			return Rep.ok("库存已设置");
		});
		o.put("getCookBySetList", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : myDishes(p.cid(), false)) {
				Map<String, Object> f = s.get("food", x.get("id"));
				pick(x, f, "by_type,byfee,bynum,by_money");
				x.put("txt", fee(f));
				l.add(x);
			}
			// the shop-wide rule (set without fid) is kept on the cook
			Map<String, Object> c = s.get("cook", p.cid());
			Rep r = Rep.ok().l(l);
			if (c != null && toInt(c.get("by_type")) > 0)
				r.i("by_type", toInt(c.get("by_type"))).i("byfee", c.get("byfee")).i("bynum", c.get("bynum")).i("by_money", c.get("by_money"))
						.i("txt", "邮费" + money(num(c.get("byfee"))) + "元");
			return r;
		});
		o.put("setCookBaoy", p -> {
			List<Map<String, Object>> fs = new ArrayList<>();
			if (p.has("fid")) {
				Map<String, Object> f = mine(p, "food", "fid");
				if (f == null)
					return Rep.err("该美食不存在");
				fs.add(f);
				s.get("cook", p.cid()).put("by_type", 0);
			} else {
				Map<String, Object> c = me(p);
				if (c == null)
					return noCook();
				fs.add(c);
				fs.addAll(s.by("food", "cid", c.get("id")));
			}
			if (p.i("by_type") > 0 && !p.has("byfee"))
				return Rep.err("请输入邮费");
			for (Map<String, Object> f : fs)
				for (String k : "by_type,byfee,bynum,by_money".split(","))
					f.put(k, p.d(k));
			return Rep.ok("保存成功");
		});
	}

	static Map<String, Object> article(int id) {
		if (id < 0)
			return s.get("foodmake", -id);
		Map<String, Object> a = null;
		for (Map<String, Object> m : s.rows("foodmake"))
			if (inList(m.get("fids"), id))
				a = m;
		return a != null ? a : s.get("foodmake", id);
	}

	static Rep board(P p, Map<String, Object> b) {
		if (!p.has("b_tit")) {
			if (!b.containsKey("b_tit"))
				s.rows("board").remove(b);
			return Rep.err("板块名称不能为空");
		}
		b.put("b_tit", p.s("b_tit"));
		b.put("b_desc", p.s("b_desc"));
		b.put("fids", p.s("fids"));
		return Rep.ok("保存成功").i("bid", b.get("id"));
	}

	static String dishWhy(P p) {
		if (!p.has("pics") && !p.has("videoId"))
			return "请至少上传一张图片!";
		if (!p.has("fname"))
			return "名称不能为空!";
		if (!p.has("price") && !p.has("food_kind_prices"))
			return "价格不能为空!";
		List<String> names = parts(p.s("food_kind_names"));
		if (new HashSet<>(names).size() < names.size())
			return "型号名不能相同!";
		return null;
	}

	static void fillDish(Map<String, Object> f, P p) {
		for (String k : "fname,finfo,pics,videoId,price_des,sel_ids,supply_dic,finishtime_begin,finishtime_end,delivertime_begin,delivertime_end".split(","))
			if (p.m.containsKey(k))
				f.put(k, p.s(k));
		for (String k : "price,supply_money".split(","))
			if (p.m.containsKey(k))
				f.put(k, p.d(k));
		for (String k : "type,num,supply_type,kind,hasDeliver,cate_id,is_fm_help,buytime_lastest".split(","))
			if (p.m.containsKey(k))
				f.put(k, p.i(k));
		if (p.m.containsKey("num"))
			f.put("num_day", p.i("num"));
		List<String> names = parts(p.s("food_kind_names")), prices = parts(p.s("food_kind_prices")), sts = parts(p.s("food_kind_statuses")),
				kds = parts(p.s("food_kind_kdtypes")), knums = parts(p.s("food_kind_knums"));
		if (p.m.containsKey("food_kind_names")) {
			List<Map<String, Object>> ks = new ArrayList<>();
			for (int i = 0; i < names.size(); i++) {
				int kn = i < knums.size() ? toInt(knums.get(i)) : knums.size() == 1 ? toInt(knums.get(0)) : toInt(f.get("num"));
				ks.add(row("kind_name", names.get(i), "price", i < prices.size() ? num(prices.get(i)) : num(f.get("price")), "knum", kn,
						"kdtype", i < kds.size() ? toInt(kds.get(i)) : 0, "status", i < sts.size() ? toInt(sts.get(i)) : 1));
			}
			f.put("kinds", ks);
			if (!ks.isEmpty() && !p.has("price"))
				f.put("price", ks.get(0).get("price"));
		}
		if (!f.containsKey("kinds"))
			f.put("kinds", new ArrayList<>());
	}

	// ---- J30-J34 orders ----

	/** The cook's orders past payment, filtered by the list parameters the order screens send. */
	static List<Map<String, Object>> filterOrders(P p, int cid) {
		int dt = p.i("datetype"), hid = p.i("hid");
		String q = p.s("q");
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> od : s.by("order", "cid", cid)) {
			int st = toInt(od.get("status"));
			if (st == 0 || st == -1 || toInt(od.get("cdel")) == 1)
				continue;
			if (hid > 0 && toInt(od.get("hid")) != hid || hid == -8 && toInt(od.get("hid")) == 0)
				continue;
			if (!dateOk(od, dt, p.has("hid")))
				continue;
			if (p.has("uid") && toInt(od.get("uid")) != p.i("uid") || p.has("fid") && toInt(od.get("fsid")) != p.i("fid"))
				continue;
			if (p.has("food_kind") && !str(od.get("food_kind")).equals(p.s("food_kind")))
				continue;
			if (p.has("sel_addr") && !str(od.get("sel_addr")).equals(p.s("sel_addr")))
				continue;
			if (p.has("date") && !date(toLong(od.get("ctime")), "yyyy-MM-dd").equals(p.s("date")))
				continue;
			if (p.has("ordersn") && !str(od.get("ordersn")).equals(p.s("ordersn")))
				continue;
			Map<String, Object> u = s.get("user", od.get("uid"));
			if (!q.isEmpty() && !(str(od.get("fname")) + od.get("ordersn") + od.get("uaname") + od.get("uaphone") + (u == null ? "" : u.get("uname"))).contains(q))
				continue;
			l.add(od);
		}
		return sort(l, "ctime", true);
	}

	/**
	 * datetype of the order tabs: 1 unshipped (not group buys), 2 booked for a later day, 3 group
	 * buys, 4 cancellation (asked or done), 5 shipped; 0 or none = all.
	 */
	static boolean dateOk(Map<String, Object> od, int dt, boolean hpOnly) {
		int st = toInt(od.get("status"));
		boolean hp = toInt(od.get("hid")) > 0;
		switch (dt) {
		case 1: return st == 1 && (hpOnly || !hp) && toLong(od.get("ordertime")) <= System.currentTimeMillis() + DAY;
		case 2: return st == 1 && toLong(od.get("ordertime")) > System.currentTimeMillis() + DAY;
		case 3: return hp && st == 1;
		case 4: return st == 1 && toInt(od.get("is_apply_cancel")) == 1 || st == -3;
		case 5: return st == 4 || st == 2 || st == 3;
		default: return true;
		}
	}

	static Map<String, Object> statMap(List<Map<String, Object>> l) {
		double sum = 0;
		int n = 0;
		Set<Object> users = new HashSet<>(), sns = new HashSet<>();
		for (Map<String, Object> od : l) {
			sum += num(od.get("pay_price"));
			n += toInt(od.get("num"));
			users.add(od.get("uid"));
			sns.add(od.get("ordersn"));
		}
		List<Map<String, Object>> foods = new ArrayList<>();
		for (Map<String, Object> g : groupBy(l, "fsid,food_kind"))
			foods.add(row("fname", str(g.get("fname")) + (str(g.get("food_kind")).isEmpty() ? "" : "(" + g.get("food_kind") + ")"), "num", g.get("num")));
		return row("sum_price", money(sum), "sum_num", n, "sum_person", users.size(), "buy_count", sns.size(), "sum_foods", foods,
				"stat_txt", l.isEmpty() ? "" : "共<b>" + sns.size() + "</b>单, <b>" + n + "</b>份, 金额<b>" + money(sum) + "</b>元");
	}

	static Map<String, Object> cookOrder(Map<String, Object> od) {
		Map<String, Object> x = sh.orderRow(od, true);
		x.put("txt_type_fname", od.get("fname"));
		x.put("txt_stat", x.get("status_name"));
		x.put("showAllOut", toInt(od.get("status")) == 1 ? "true" : "false");
		x.put("needSelAddr", toInt(od.get("supply_type")) == 1 && str(od.get("sel_addr")).isEmpty() ? "true" : "false");
		// the order's boxes (份数), tip and postage: 其他费用 in the order list and on the order's page; each line's pay_price is its own
		// dish, while price_double, summed to 总计, keeps what the line was paid (the first line's holds the order's fees)
		double other = 0;
		for (Map<String, Object> y : s.by("order", "ordersn", od.get("ordersn")))
			other += toInt(y.get("num_box")) + num(y.get("reward_money")) + num(y.get("byfee"));
		x.put("num_box", money(other));
		x.put("pay_price", money(num(od.get("pay_price")) - num(od.get("byfee")) - num(od.get("reward_money")) - toInt(od.get("num_box"))));
		Map<String, Object> su = s.get("user", od.get("s_u"));
		x.put("s_u_name", su == null ? "" : su.get("uname"));
		x.put("s_u_tip", su == null ? "" : "由" + su.get("uname") + "分享");
		x.put("red_txt", num(od.get("coupon_money")) > 0 ? "红包抵扣" + od.get("coupon_money") + "元" : "");
		x.put("price_tj", od.get("pay_price"));
		x.put("price_other", x.get("num_box"));
		x.put("wx_tip", "");
		x.put("put_time", date(toLong(od.containsKey("outtime") ? od.get("outtime") : od.get("ctime")), "MM-dd HH:mm"));
		x.put("ctime", date(toLong(od.get("ctime")), "yyyy-MM-dd HH:mm"));
		x.put("utime", date(toLong(od.containsKey("outtime") ? od.get("outtime") : od.get("ctime")), "yyyy-MM-dd HH:mm"));
		return x;
	}

	static List<Map<String, Object>> cookOrders(List<Map<String, Object>> l) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> od : l)
			out.add(cookOrder(od));
		return out;
	}

	/** A buyer's orders by pick-up point or delivery address, for the statistics by customer. */
	static final String BY_USER = "uid,sel_addr,uaddr";

	/** Whether the order od falls in the group x that groupBy made with these keys. */
	static boolean in(Map<String, Object> od, Map<String, Object> x, String keys) {
		for (String key : keys.split(","))
			if (!str(od.get(key)).equals(str(x.get(key))))
				return false;
		return true;
	}

	/** Groups orders by the key fields, summing counts; each group keeps the first order's fields. */
	static List<Map<String, Object>> groupBy(List<Map<String, Object>> l, String keys) {
		Map<String, Map<String, Object>> g = new LinkedHashMap<>();
		for (Map<String, Object> od : l) {
			StringBuilder k = new StringBuilder();
			for (String key : keys.split(","))
				k.append(key.equals("odate") ? date(toLong(od.get("ctime")), "yyyy-MM-dd") : od.get(key)).append('|');
			Map<String, Object> x = g.get(k.toString());
			if (x == null) {
				x = sh.orderRow(od, true);
				x.put("num", 0);
				x.put("sum_money", 0);
				x.put("ocount", 0);
				x.put("uids", new LinkedHashSet<>());
				g.put(k.toString(), x);
			}
			x.put("num", toInt(x.get("num")) + toInt(od.get("num")));
			x.put("sum_money", money(num(x.get("sum_money")) + num(od.get("pay_price"))));
			x.put("ocount", toInt(x.get("ocount")) + 1);
			((Set<Object>) x.get("uids")).add(od.get("uid"));
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> x : g.values()) {
			Set<Object> u = (Set<Object>) x.remove("uids");
			x.put("user_num", u.size());
			x.put("sum_num", x.get("num"));
			out.add(x);
		}
		return out;
	}

	static void orders() {
		o.put("getCookOrderList", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			int cid = toInt(c.get("id")), dt = p.i("datetype");
			List<Map<String, Object>> l = filterOrders(p, cid);
			for (Map<String, Object> od : l)
				od.put("seen", 1);
			Rep r = Rep.ok();
			List<Map<String, Object>> byFood = groupBy(l, "fsid,food_kind");
			for (Map<String, Object> x : byFood) {
				x.put("fid", x.get("fsid"));
				x.put("uid", "");
				x.put("odate", "");
				x.put("pic", x.get("fpic"));
				x.put("has_food_kind", str(x.get("food_kind")).isEmpty() ? 0 : 1);
			}
			if (dt == 3) {
				byFood = new ArrayList<>();
				for (Map<String, Object> h : s.by("hp", "cid", cid))
					if (toInt(h.get("status")) == 1)
						byFood.add(sh.hpRow(h));
			}
			if (dt == 4) {
				List<Map<String, Object>> asked = new ArrayList<>(), done = new ArrayList<>();
				for (Map<String, Object> od : l)
					(toInt(od.get("status")) == 1 ? asked : done).add(cookOrder(od));
				r.l(asked).l2(done);
			} else {
				List<Map<String, Object>> byUser = groupBy(l, "uid");
				for (Map<String, Object> x : byUser) {
					x.put("pic", x.get("upic"));
					x.put("fid", "");
					x.put("odate", "");
					x.put("sel_addr", "");
				}
				r.l(byFood).l2(byUser);
			}
			List<Map<String, Object>> byTime = new ArrayList<>();
			for (Map<String, Object> x : groupBy(l, "odate")) {
				x.put("uid", "");
				x.put("fid", "");
				x.put("date1", x.get("odate"));
				x.put("date2", x.get("ocount") + "单");
				byTime.add(x);
			}
			r.l4(groupBy(l, "sel_addr"));
			int page = Math.max(1, p.i("topage")), size = 10;
			int from = Math.min(byTime.size(), (page - 1) * size), to = Math.min(byTime.size(), from + size);
			r.l3(new ArrayList<>(byTime.subList(from, to)));
			r.i("pageinfo", row("hasNextPage", to < byTime.size() ? "true" : "false", "nextpage", page + 1));
			Map<String, Object> st = statMap(l);
			r.i("ocount", st.get("sum_num")).i("ucount", st.get("sum_person"));
			P all = new P(new HashMap<>(), null);
			List<Map<String, Object>> every = filterOrders(all, cid);
			int n1 = 0, n2 = 0, n3 = 0, cn = 0;
			for (Map<String, Object> od : every) {
				n1 += dateOk(od, 1, false) ? 1 : 0;
				n2 += dateOk(od, 2, false) ? 1 : 0;
				cn += toInt(od.get("status")) == 1 && toInt(od.get("is_apply_cancel")) == 1 ? 1 : 0;
			}
			for (Map<String, Object> h : s.by("hp", "cid", cid))
				n3 += sh.expire(h) == 1 ? 1 : 0;
			r.i("n1", n1).i("n2", n2).i("n3", n3).i("cancel_tip_num", cn).i("hasNewMessage", Buyer.unread(0, cid) > 0 ? "true" : "false");
			return r;
		});
		o.put("getCookOrderListDetail", Cook::detail);
		o.put("getCookOrderListDetailBySn", Cook::detail);
		o.put("getHpOrderList", Cook::detail);
		o.put("getOrderHistoryByDate", Cook::detail);
		o.put("getOrderHistoryDateByCid", p -> {
			List<Map<String, Object>> l = groupBy(filterOrders(p, p.cid()), "odate");
			return Rep.ok().page(l, p);
		});
		o.put("getHpOrderDetailByType", p -> {
			// type 1: not shipped, 2: shipped, 3: all
			Map<String, Object> h = s.get("hp", p.s("hid"));
			if (h == null)
				return Rep.err("该伙拼不存在");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> od : s.by("order", "hid", h.get("id"))) {
				int st = toInt(od.get("status"));
				if (st <= 0 || p.i("type") == 1 && st != 1 || p.i("type") == 2 && st == 1)
					continue;
				l.add(od);
			}
			List<Map<String, Object>> g = groupBy(l, "uid,sel_addr,food_kind");
			for (Map<String, Object> x : g) {
				x.put("fid", x.get("fsid"));
				x.put("pic", x.get("upic"));
				x.put("txt1", x.get("uname") + " " + str(x.get("food_kind")));
				x.put("stat_int", toInt(x.get("status")) == 1 ? 1 : 2);
				x.put("stat_txt", toInt(x.get("status")) == 1 ? "未出货" : "已出货");
				x.put("datetype", 0);
			}
			int left = 0;
			for (Map<String, Object> od : l)
				left += toInt(od.get("status")) == 1 ? 1 : 0;
			return Rep.ok().i("tips", left > 0 ? "还有" + left + "单未出货" : "").page(g, p);
		});
		o.put("getCookOrderDetail", p -> {
			Map<String, Object> od = s.get("order", p.s("oid"));
			if (od == null)
				return Rep.err("订单不存在");
			Map<String, Object> x = cookOrder(od);
			x.put("uname_remark", od.get("uname_remark"));
			return Rep.ok().all(x).l(cookOrders(s.by("order", "ordersn", od.get("ordersn"))));
		});
		o.put("changeOrderAddr", p -> {
			Map<String, Object> od = mine(p, "order", "oid");
			if (od == null)
				return Rep.err("订单不存在");
			if (!p.has("uaddr"))
				return Rep.err("地址不能为空!");
			if (toInt(od.get("status")) != 1)
				return Rep.err("已出货的订单不能修改地址");
			od.put(toInt(od.get("supply_type")) == 2 ? "uaddr" : "sel_addr", p.s("uaddr"));
			return Rep.ok("地址已修改");
		});
		o.put("changeOrderSn", p -> {
			Map<String, Object> od = mine(p, "order", "oid");
			if (od == null)
				return Rep.err("订单不存在");
			if (!p.has("kd_num"))
				return Rep.err("单号不能为空!");
			od.put("kd_num", p.s("kd_num"));
			return Rep.ok("单号已修改");
		});
		o.put("agreeUserCancel", p -> {
			Map<String, Object> od = mine(p, "order", "oid");
			if (od == null)
				return Rep.err("订单不存在");
			return cancel(od, "小铺同意取消");
		});
		o.put("updateOrder", p -> {
			Map<String, Object> od = s.get("order", p.s("oid"));
			if (od == null)
				return Rep.err("订单不存在");
			if (p.i("status") == -2)
				return cancel(od, "小铺取消了订单");
			if (p.i("status") == 2)
				return ship(Collections.singletonList(od), "");
			return Rep.err("不支持的操作");
		});
		o.put("delOrderByCook", p -> {
			Map<String, Object> od = mine(p, "order", "oid");
			if (od == null)
				return Rep.err("订单不存在");
			if (toInt(od.get("status")) != -3)
				return Rep.err("只能删除已取消的订单");
			od.put("cdel", 1);
			return Rep.ok("已删除");
		});
		o.put("addCookRemark", p -> {
			Map<String, Object> od = s.get("order", p.s("oid"));
			if (od == null)
				return Rep.err("订单不存在");
			od.put("c_remark", p.s("txt"));
			return Rep.ok("备注已保存");
		});
		o.put("SetUserNickname", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			for (Map<String, Object> od : s.by("order", "cid", c.get("id")))
				if (toInt(od.get("uid")) == p.i("uid"))
					od.put("uname_remark", p.s("uname"));
			return Rep.ok("已修改");
		});
		o.put("outAllOrder", p -> ship(pickOrders(p, split(p.s("oids"), ",")), "-1".equals(p.s("kd_num")) ? "" : p.s("kd_num")));
		o.put("saveDeliverInfo", p -> ship(pickOrders(p, split(p.has("oids") ? p.s("oids") : p.s("oid"), ",")), p.s("kd_num")));
		o.put("outAllOrderBySelAddr", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> od : s.by("order", "cid", p.cid()))
				if (toInt(od.get("status")) == 1 && str(od.get("sel_addr")).equals(p.s("sel_addr"))
						&& (!p.has("uids") || inList(p.s("uids"), od.get("uid"))))
					l.add(od);
			return ship(l, "");
		});
		o.put("outAllOrdersHp", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> od : s.by("order", "hid", p.s("hid")))
				if (toInt(od.get("status")) == 1 && (!p.has("uids") || inList(p.s("uids"), od.get("uid"))))
					l.add(od);
			Rep r = ship(l, p.s("kd_num"));
			List<String> ids = new ArrayList<>();
			for (Map<String, Object> od : l)
				ids.add(str(od.get("id")));
			return r.i("oids", String.join(",", ids));
		});
		o.put("dealQr", p -> {
			int uid = Buyer.uidOfQr(p.s("qr"));
			if (uid == 0 || s.get("user", uid) == null)
				return Rep.err("你所拍摄的二维码为无效信息");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> od : s.by("order", "uid", uid))
				if (toInt(od.get("cid")) == p.cid() && toInt(od.get("status")) == 1)
					l.add(od);
			return Rep.ok().i("stat_map", statMap(l)).l(cookOrders(l));
		});
		// the statistics page (HTML) of StatTabAct and the other "统计表" buttons: the orders by customer or by dish
		o.put("ffood/rest/getCookStatShare.do", p -> {
			List<Map<String, Object>> l = filterOrders(p, p.cid());
			boolean byUser = p.i("byuser") == 1;
			StringBuilder b = new StringBuilder("<html><head><meta charset='utf-8'><title>统计表</title></head><body><table border='1'><tr><th>")
					.append(byUser ? "客人</th><th>电话</th><th>美食</th><th>取货/收货" : "美食</th><th>客人").append("</th></tr>");
			String keys = byUser ? BY_USER : "fsid,food_kind";
			for (Map<String, Object> g : groupBy(l, keys)) {
				StringBuilder items = new StringBuilder();
				for (Map<String, Object> od : l)
					if (in(od, g, keys))
						items.append(byUser ? str(od.get("fname")) + (str(od.get("food_kind")).isEmpty() ? "" : "(" + od.get("food_kind") + ")") : sh.orderRow(od, true).get("uname"))
								.append(" x").append(od.get("num")).append("<br>");
				b.append("<tr><td>").append(byUser ? g.get("uname") + "</td><td>" + g.get("phone") : g.get("fname") + (str(g.get("food_kind")).isEmpty() ? "" : "(" + g.get("food_kind") + ")"))
						.append("</td><td>").append(items).append(byUser ? "</td><td>" + (str(g.get("uaddr")).isEmpty() ? g.get("sel_addr") : g.get("uaddr")) : "").append("</td></tr>");
			}
			return b.append("</table><p>").append(statMap(l).get("stat_txt")).append("</p></body></html>").toString();
		});
		o.put("getOrderNumByUser", p -> {
			int n = 0;
			for (Map<String, Object> od : s.by("order", "cid", p.cid()))
				if (toInt(od.get("uid")) == p.i("uid") && toInt(od.get("status")) == 1 && (toInt(od.get("hid")) > 0) == (p.i("ishp") == 1))
					n += toInt(od.get("num"));
			return Rep.ok().i("num", n);
		});
		o.put("getQhdInfoNoOut", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			List<String> addrs = split(p.s("sel_addr_s"), "┬"), uids = split(p.s("sel_uid_s"), ",");
			for (Map<String, Object> od : s.by("order", "cid", p.cid()))
				if (toInt(od.get("status")) == 1 && (p.has("sel_addr") ? str(od.get("sel_addr")).equals(p.s("sel_addr")) : addrs.isEmpty() || addrs.contains(str(od.get("sel_addr"))))
						&& (uids.isEmpty() || uids.contains(str(od.get("uid")))))
					l.add(od);
			return Rep.ok().i("stat_map", statMap(l)).all(statMap(l)).l(groupBy(l, "fsid,food_kind"));
		});
		o.put("getExcelUrl", p -> {
			P q = new P(new HashMap<>(p.m), null);
			q.m.remove("hid");
			List<Map<String, Object>> l = p.has("hid") ? s.by("order", "hid", p.s("hid")) : filterOrders(q, p.cid());
			StringBuilder b = new StringBuilder("订单号,买家,电话,美食,型号,份数,金额,取货/收货\n");
			for (Map<String, Object> od : l) {
				Map<String, Object> x = sh.orderRow(od, true);
				b.append(od.get("ordersn")).append(',').append(x.get("uname")).append(',').append(x.get("phone")).append(',').append(od.get("fname"))
						.append(',').append(od.get("food_kind")).append(',').append(od.get("num")).append(',').append(od.get("pay_price")).append(',')
						.append(str(od.get("uaddr")).isEmpty() ? od.get("sel_addr") : od.get("uaddr")).append('\n');
			}
			String name = "orders-" + p.cid() + "-" + System.currentTimeMillis() + ".csv";
			s.files.put(s.files.size() + 1 + "-" + name, b.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			String url = s.base + "files/" + s.files.size() + "-" + name;
			return Rep.ok().i("exid", s.files.size()).i("url", url);
		});
		o.put("balRefund", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return noCook();
			double mon = p.d("mon");
			if (mon <= 0)
				return Rep.err("请填写退款金额");
			List<String> phones = new ArrayList<>();
			for (String uid : split(p.s("uids"), ",")) {
				Map<String, Object> u = s.get("user", uid);
				if (u != null)
					phones.add(str(u.get("phone")));
			}
			for (String ph : split(p.s("uphone"), ","))
				if (!ph.isEmpty()) {
					if (s.first("user", "phone", ph) == null)
						return Rep.err(ph + " 还未注册");
					phones.add(ph);
				}
			if (phones.isEmpty())
				return Rep.err("请选择客人或填写手机号码");
			String from = str(c.get("phone"));
			if (s.bal(from) + 0.001 < mon * phones.size())
				return Rep.err("您的余额不足, 请先充值");
			for (String ph : phones) {
				s.balAdd(from, -mon, "退款给" + ph);
				s.balAdd(ph, mon, c.get("nickname") + "退款");
			}
			return Rep.ok("已退款" + money(mon * phones.size()) + "元");
		});
		o.put("EditDianpinReply", p -> {
			Map<String, Object> d = s.get("dianpin", p.s("dpid"));
			if (d == null || toInt(d.get("cid")) != p.cid())
				return Rep.err("点评不存在");
			d.put("reply", p.s("txt"));
			d.put("replytime", System.currentTimeMillis());
			return Rep.ok("回复成功");
		});
		o.put("delDianpinReply", p -> {
			Map<String, Object> d = s.get("dianpin", p.s("dpid"));
			if (d == null || toInt(d.get("cid")) != p.cid())
				return Rep.err("点评不存在");
			d.put("reply", "");
			d.put("replytime", 0);
			return Rep.ok("已删除回复");
		});
		o.put("getCookFoodRanking", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> f : s.by("food", "cid", p.cid()))
				l.add(row("fid", f.get("id"), "fname", f.get("fname"), "pic", sh.pic(f), "num", f.get("sellnum")));
			List<Map<String, Object>> week = groupBy(s.where("order", od -> toInt(od.get("cid")) == p.cid() && toInt(od.get("status")) > 0
					&& toLong(od.get("ctime")) > System.currentTimeMillis() - 7 * DAY), "fsid");
			return Rep.ok().l(sort(l, "num", true)).l2(sort(week, "num", true));
		});
	}

	static List<Map<String, Object>> pickOrders(P p, List<String> ids) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String id : ids) {
			Map<String, Object> od = s.get("order", id);
			if (od != null && toInt(od.get("cid")) == p.cid())
				l.add(od);
		}
		return l;
	}

	/** Ships paid orders: with a courier number they wait for the buyer (4), pick-up ones are done (2). */
	static Rep ship(List<Map<String, Object>> l, String kd) {
		l = new ArrayList<>(l);
		l.removeIf(od -> toInt(od.get("status")) != 1);
		if (l.isEmpty())
			return Rep.err("请先勾选再出货");
		for (Map<String, Object> od : l) {
			boolean courier = toInt(od.get("supply_type")) == 2 || !kd.isEmpty();
			if (!kd.isEmpty())
				od.put("kd_num", kd);
			od.put("status", courier ? 4 : 2);
			od.put("is_apply_cancel", 0);
			od.put("outtime", System.currentTimeMillis());
			s.mess(toInt(od.get("uid")), 0, 2, "", "已出货┼" + od.get("fname") + (courier ? " 已发快递" + (kd.isEmpty() ? "" : ", 单号" + kd) : " 已放到取货点, 请及时取货"));
		}
		return Rep.ok("已出货" + l.size() + "个订单");
	}

	/** Cancels a paid order: the stock comes back and the buyer gets the money into the balance. */
	static Rep cancel(Map<String, Object> od, String why) {
		if (toInt(od.get("status")) != 1)
			return Rep.err("该订单不能取消");
		od.put("status", -3);
		od.put("is_apply_cancel", 0);
		Map<String, Object> f = s.get("food", od.get("fsid"));
		if (f != null)
			sh.takeStock(f, str(od.get("food_kind")), -toInt(od.get("num")));
		s.balAdd(s.userPhone(od.get("uid")), num(od.get("pay_price")), "订单" + od.get("ordersn") + "退款");
		s.mess(toInt(od.get("uid")), 0, 2, "", "订单取消┼" + why + ", " + od.get("pay_price") + "元已退到余额");
		return Rep.ok("订单已取消, 货款已退到买家余额");
	}

	static Rep detail(P p) {
		Map<String, Object> c = s.get("cook", p.cid());
		if (c == null && !p.has("hid"))
			return noCook();
		List<Map<String, Object>> l = filterOrders(p, c == null ? toInt(s.get("hp", p.s("hid")) == null ? 0 : s.get("hp", p.s("hid")).get("cid")) : toInt(c.get("id")));
		if (p.has("isAll") && p.i("isAll") == 0 || p.i("ismini") == 1 && !p.has("isAll") && !p.has("hid"))
			l.removeIf(od -> toInt(od.get("status")) != 1);
		if (p.i("ismini") == 1) {
			if (p.i("byuser") == 1) {
				List<Map<String, Object>> out = new ArrayList<>();
				for (Map<String, Object> x : groupBy(l, BY_USER)) {
					StringBuilder tj = new StringBuilder();
					for (Map<String, Object> od : l)
						if (in(od, x, BY_USER))
							tj.append(od.get("fname")).append(str(od.get("food_kind")).isEmpty() ? "" : "(" + od.get("food_kind") + ")").append("x").append(od.get("num")).append("\n");
					boolean kd = toInt(x.get("supply_type")) == 2;
					x.put("uphone", x.get("phone"));
					x.put("tjtxt", tj.toString().trim());
					x.put("kdstr", kd ? "快递" : "取货点: " + str(x.get("sel_addr")));
					x.put("kdinfo", kd ? "收货人：" + x.get("uaname") + "\n收货手机：" + x.get("uaphone") + "\n地址：" + x.get("uaddr")
							: str(x.get("sel_addr")) + (str(x.get("remark")).isEmpty() ? "" : "\n买家备注: " + x.get("remark")));
					int other = 0;
					for (Map<String, Object> y : s.by("order", "uid", x.get("uid")))
						if (toInt(y.get("cid")) == toInt(x.get("cid")) && toInt(y.get("status")) == 1 && (toInt(y.get("hid")) > 0) != p.has("hid"))
							other++;
					x.put("onum_other", other);
					out.add(x);
				}
				return Rep.ok().l(out);
			}
			if (p.i("byfood") == 1) {
				List<Map<String, Object>> out = groupBy(l, "fsid,food_kind");
				for (Map<String, Object> x : out) {
					Map<String, Object> um = new LinkedHashMap<>();
					for (Map<String, Object> od : l)
						if (in(od, x, "fsid,food_kind")) {
							Map<String, Object> u = s.get("user", od.get("uid"));
							String n = u == null ? "" : str(u.get("uname"));
							um.put(n, toInt(um.get(n)) + toInt(od.get("num")));
						}
					x.put("userMap", um);
				}
				return Rep.ok().l(out);
			}
			List<Map<String, Object>> out = groupBy(l, "fsid,food_kind");
			for (Map<String, Object> x : out) {
				x.put("fid", x.get("fsid"));
				x.put("uphone", x.get("phone"));
				x.put("kdstr", toInt(x.get("supply_type")) == 2 ? "快递" : "自取");
				x.put("kdinfo", str(x.get("sel_addr")));
			}
			Map<String, Object> st = statMap(l);
			return Rep.ok().i("stat_map", st).i("sum_money", st.get("sum_price")).i("user_num", st.get("sum_person")).l(out);
		}
		List<Map<String, Object>> plist = new ArrayList<>();
		for (Map<String, Object> x : groupBy(l, "uid"))
			plist.add(row("uid", x.get("uid"), "uname", x.get("uname"), "phone", x.get("phone"), "pic", x.get("upic")));
		return Rep.ok().i("stat_map", statMap(l)).i("plist", plist).page(cookOrders(l), p);
	}

	// ---- J42/J43 group buys ----

	/** A composed group picture comes as the name the upload store gave it (MyQuery.uploadSync). */
	static String upName(String v) {
		return v.isEmpty() || v.startsWith("http") ? v : s.base + "files/" + v;
	}

	static void hp() {
		o.put("getCookHpList", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> h : s.by("hp", "cid", p.cid())) {
				if (toInt(h.get("hdel")) == 1)
					continue;
				Map<String, Object> x = sh.hpRow(h);
				int left = 0, kdn = 0;
				for (Map<String, Object> od : s.by("order", "hid", h.get("id")))
					if (toInt(od.get("status")) == 1) {
						left++;
						kdn += toInt(od.get("supply_type")) == 2 ? 1 : 0;
					}
				x.put("qhd_num", left - kdn);
				x.put("kd_num", kdn);
				x.put("stat_txt", x.get("stat_txt") + (left > 0 ? ", " + left + "单未出货" : ""));
				l.add(x);
			}
			return Rep.ok().page(sort(l, "ctime", true), p);
		});
		o.put("addHp_v2", p -> {
			Map<String, Object> f = s.get("food", p.s("fid"));
			if (f == null || toInt(f.get("cid")) != p.cid())
				return Rep.err("请先选择美食");
			if (!p.has("hname"))
				return Rep.err("请填写伙拼名称");
			if (!p.has("hp_price_s"))
				return Rep.err("请填写价格");
			if (p.i("max_num") > 0 && p.i("max_num") < p.i("num"))
				return Rep.err("最多份数必须大于最少份数");
			Map<String, Object> h = p.i("hid") > 0 ? s.get("hp", p.s("hid")) : null;
			if (h == null)
				h = s.insert("hp", row("cid", p.cid(), "status", 1, "is_group", 0));
			h.put("fid", f.get("id"));
			// the preview screen sends the pick-up point ids as "tit"
			for (String k : "hname,hp_desc,hp_kind_name_s,hp_price_s,hp_price_s_old,hp_kdtype_s,hp_step_set".split(","))
				h.put(k, p.s(k));
			h.put("group_pic", upName(p.s("group_pic")));
			h.put("sel_ids", p.has("tit") ? p.s("tit") : f.get("sel_ids"));
			for (String k : "num,max_num,buy_limit,hasDeliver,mjmz,hp_time_f_type".split(","))
				h.put(k, p.i(k));
			int mins = p.i("hp_step_time") > 0 ? p.i("hp_step_time") : 3 * 24 * 60;
			h.put("etime", System.currentTimeMillis() + mins * MIN);
			h.put("status", 1);
			return Rep.ok("伙拼已发布").i("hid", h.get("id")).i("group_id", "");
		});
		o.put("addHpGroup", p -> {
			if (!p.has("tit"))
				return Rep.err("请输入标题");
			if (!p.has("prices"))
				return Rep.err("请输入价格");
			if (!p.has("sel_ids") && !p.has("kdtypes"))
				return Rep.err("请选择取货点");
			Map<String, Object> h = p.i("hgid") > 0 ? s.get("hp", p.s("hgid")) : null;
			if (h == null)
				h = s.insert("hp", row("cid", p.cid(), "status", 1, "is_group", 1));
			List<String> fids = parts(p.s("fids"));
			h.put("fid", fids.isEmpty() ? 0 : toInt(fids.get(0)));
			h.put("fid_list", String.join(",", fids));
			for (String k : "tit,procd,fids,fks,prices,knums,kdtypes,sel_ids".split(","))
				h.put(k, p.s(k));
			// a kindless dish keeps its place with the app's single-space kind (the app's split drops a trailing empty one)
			List<String> fks = new ArrayList<>();
			for (String k : split(p.s("fks"), "┬"))
				fks.add(k.isEmpty() ? " " : k);
			h.put("fks", String.join("┬", fks));
			h.put("hname", p.s("tit"));
			h.put("hp_desc", p.s("tit"));
			h.put("hp_kind_name_s", h.get("fks"));
			h.put("hp_price_s", p.s("prices"));
			h.put("hgpic", upName(p.s("hgpic")));
			h.put("mjmz", p.i("mjmz"));
			int mins = p.i("hp_step_time") > 0 ? p.i("hp_step_time") : 3 * 24 * 60;
			h.put("etime", System.currentTimeMillis() + mins * MIN);
			return Rep.ok("拼团已发布").i("hid", h.get("id")).i("group_id", h.get("id"));
		});
		o.put("stopHpByhid", p -> hpStatus(p, -1, "伙拼已解散"));
		o.put("succHpByhid", p -> hpStatus(p, 2, "伙拼已完成"));
		o.put("delHpByhid", p -> {
			Map<String, Object> h = s.get("hp", p.s("hid"));
			if (h == null)
				return Rep.err("该伙拼不存在");
			if (toInt(h.get("status")) == 1)
				return Rep.err("有在进行中的项目，不能删除");
			h.put("hdel", 1);
			return Rep.ok("已删除");
		});
		o.put("updateHpDesc", p -> {
			Map<String, Object> h = mine(p, "hp", "hid");
			if (h == null)
				return Rep.err("该伙拼不存在");
			if (!p.has("hp_desc"))
				return Rep.err("伙拼描述不能为空!");
			h.put("hp_desc", p.s("hp_desc"));
			return Rep.ok("已修改");
		});
		o.put("updateHpQhd", p -> {
			Map<String, Object> h = mine(p, "hp", "hid");
			if (h == null)
				return Rep.err("该伙拼不存在");
			if (p.has("hp_desc"))
				h.put("hp_desc", p.s("hp_desc"));
			h.put("sel_ids", p.s("qhd_ids"));
			return Rep.ok("取货点已修改");
		});
	}

	static Rep hpStatus(P p, int st, String msg) {
		Map<String, Object> h = s.get("hp", p.s("hid"));
		if (h == null)
			return Rep.err("该伙拼不存在");
		if (toInt(h.get("status")) != 1)
			return Rep.err("该伙拼已结束");
		h.put("status", st);
		h.put("utime", System.currentTimeMillis());
		if (st == -1)
			for (Map<String, Object> od : s.by("order", "hid", h.get("id")))
				if (toInt(od.get("status")) == 1)
					cancel(od, "伙拼已解散");
		return Rep.ok(msg);
	}

	// ---- J45-J48 red packets, discounts, VIP, commission ----

	static Map<String, Object> libRow(Map<String, Object> l) {
		Map<String, Object> x = copy(l);
		List<Map<String, Object>> got = s.by("red", "l_id", l.get("id"));
		double used = 0;
		for (Map<String, Object> r : got)
			used += num(r.get("money"));
		double left = num(l.get("money_sum_ori")) - used - num(l.get("money_used"));
		x.put("money", money(used + num(l.get("money_used"))));
		x.put("money_info", "已领" + money(used + num(l.get("money_used"))) + "元, 剩" + money(Math.max(0, left)) + "元");
		x.put("money_sum_ori", money(num(l.get("money_sum_ori"))));
		x.put("range", money(num(l.get("per_money_min"))) + "~" + money(num(l.get("per_money_max"))) + "元/个");
		x.put("range_use", split(l.get("fids"), ",").isEmpty() ? "全部美食可用" : "指定美食可用");
		x.put("red_num", got.size() + "个");
		long et = toLong(l.get("etime"));
		x.put("moreinfo", (num(l.get("need_money_min")) > 0 ? "满" + money(num(l.get("need_money_min"))) + "元可用, " : "")
				+ (et > 0 ? "截止" + date(et, "yyyy-MM-dd HH:mm") : "领取后" + l.get("expday_time") + "天内有效"));
		int usedNum = 0;
		for (Map<String, Object> r : got)
			usedNum += toInt(r.get("stat")) != 0 ? 1 : 0;
		// two parts three spaces apart: the row's links to the claimed and the used list
		x.put("use_info", "已领取" + got.size() + "个   已使用" + usedNum + "个");
		int days = et > 0 ? (int) Math.floorDiv(et - System.currentTimeMillis(), DAY) : toInt(l.get("expday_time"));
		x.put("remaindays", days);
		x.put("canShare", toInt(l.get("isStop")) == 0 && left > 0 && days >= 0 ? "true" : "false");
		x.put("gid", l.get("id"));
		x.put("pic", s.base + "img/red.png");
		return x;
	}

	static void promo() {
		o.put("getRedListOfCook", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> lib : s.by("lib", "cid", p.cid()))
				if (toInt(lib.get("hide")) == 0 && (!p.has("type") || toInt(lib.get("type")) == p.i("type")))
					l.add(libRow(lib));
			return Rep.ok().page(sort(l, "ctime", true), p);
		});
		o.put("getCouponListByid", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> r : s.by("red", "l_id", p.s("l_id"))) {
				Map<String, Object> u = s.get("user", r.get("uid"));
				l.add(row("uname", u == null ? "" : u.get("uname"), "pic", u == null ? "" : u.get("pic"), "money", money(num(r.get("money"))),
						"ctime", date(toLong(r.get("ctime")), "MM-dd HH:mm"), "stat", r.get("stat")));
			}
			if (p.i("isall") != 1)
				l.removeIf(x -> toInt(x.get("stat")) != 0);
			return Rep.ok().l(l);
		});
		o.put("hideRedByCook", p -> {
			Map<String, Object> l = s.get("lib", p.has("gid") ? p.s("gid") : p.s("id"));
			if (l == null || toInt(l.get("cid")) != p.cid())
				return Rep.err("红包不存在");
			l.put(p.i("isStop") == 1 ? "isStop" : "hide", 1);
			return Rep.ok(p.i("isStop") == 1 ? "红包已终止" : "红包已隐藏");
		});
		o.put("setRedProduct", p -> {
			if (p.d("money_sum_ori") <= 0)
				return Rep.err("请填写红包总金额");
			if (p.d("per_money_min") <= 0 || p.d("per_money_max") < p.d("per_money_min"))
				return Rep.err("请填写红包金额最小值/最大值");
			if (!p.has("tit"))
				return Rep.err("请填写红包标题");
			Map<String, Object> l = s.insert("lib", row("cid", p.cid(), "type", 1, "tit", p.s("tit"), "des", p.s("des"), "money_sum_ori", p.d("money_sum_ori"),
					"money_used", 0, "per_money_min", p.d("per_money_min"), "per_money_max", p.d("per_money_max"), "expday_time", p.i("expday_time"), "expday", p.i("expday"),
					"etime", until(p), "need_money_min", p.d("need_money_min"), "fids", "-1".equals(p.s("fids")) ? "" : p.s("fids"), "isStop", 0, "hide", 0));
			return Rep.ok("红包已生成").i("id", l.get("id"));
		});
		// the share link / QR of a product red packet: the visiting buyer claims one packet of it
		o.put("wap/getCouponByLib.do", p -> {
			Map<String, Object> l = s.get("lib", p.s("l_id"));
			int uid = p.uid();
			if (l == null || toInt(l.get("hide")) == 1)
				return Rep.err("红包不存在");
			if (s.get("user", uid) == null)
				return Rep.err("请先登录");
			if (toInt(l.get("isStop")) == 1 || !"true".equals(libRow(l).get("canShare")))
				return Rep.err("红包已领完或已终止");
			for (Map<String, Object> r : s.by("red", "l_id", l.get("id")))
				if (toInt(r.get("uid")) == uid)
					return Rep.err("您已经领过这个红包了");
			double min = num(l.get("per_money_min")), max = num(l.get("per_money_max"));
			double left = num(l.get("money_sum_ori")) - num(libRow(l).get("money"));
			double m = Math.min(left, money(min + new Random().nextDouble() * (max - min)).doubleValue());
			long et = toLong(l.get("etime"));
			s.insert("red", row("uid", uid, "cid", l.get("cid"), "l_id", l.get("id"), "tit", l.get("tit"), "desc", l.get("des"), "money", m,
					"need_money_min", Math.max(0, num(l.get("need_money_min"))), "fids", l.get("fids"), "stat", 0,
					"etime", claimEnd(l, et > 0 ? et : System.currentTimeMillis() + Math.max(1, toInt(l.get("expday_time"))) * DAY)));
			return Rep.ok("领取成功").i("money", money(m));
		});
		o.put("setRedPerson", p -> {
			List<Map<String, Object>> to = new ArrayList<>();
			for (String uid : split(p.s("uids"), ",")) {
				Map<String, Object> u = s.get("user", uid);
				if (u != null)
					to.add(u);
			}
			for (String ph : split(p.s("tophone"), ",")) {
				Map<String, Object> u = s.first("user", "phone", ph);
				if (u == null)
					return Rep.err(ph + " 还未注册");
				if (!to.contains(u))
					to.add(u);
			}
			if (to.isEmpty())
				return Rep.err("请选择客人或输入手机号");
			int n = Math.max(1, p.i("num"));
			// the form's amount is one packet's (its confirm reads "单个红包金额"), n packets to each customer
			double each = p.d("money_sum_ori");
			if (each <= 0)
				return Rep.err("请填写红包总金额");
			Map<String, Object> l = s.insert("lib", row("cid", p.cid(), "type", 2, "tit", p.s("nickname") + "的红包", "des", "", "money_sum_ori", each,
					"money_used", 0, "per_money_min", money(each), "per_money_max", money(each), "expday_time", p.i("expday_time"), "expday", p.i("expday"), "etime", until(p),
					"need_money_min", Math.max(0, p.d("need_money_min")), "fids", "-1".equals(p.s("fids")) ? "" : p.s("fids"), "isStop", 0, "hide", 0));
			for (Map<String, Object> u : to) {
				for (int i = 0; i < n; i++)
					s.insert("red", row("uid", u.get("id"), "cid", p.cid(), "l_id", l.get("id"), "tit", l.get("tit"), "desc", "", "money", money(each).doubleValue(),
							"need_money_min", l.get("need_money_min"), "fids", l.get("fids"), "stat", 0, "etime", claimEnd(l, toLong(l.get("etime")))));
				s.mess(toInt(u.get("id")), 0, 0, "", "收到红包┼" + p.s("nickname") + "送您" + n + "个红包");
			}
			return Rep.ok("红包已发出");
		});
		o.put("getQrOfRed", p -> Backend.qr(s.base + "wap/getCouponByLib.do?type=-1&l_id=" + p.s("id")));
		o.put("getCookMjSetList", p -> {
			int cid = p.cid();
			Map<String, Object> all = null;
			for (Map<String, Object> r : s.by("mjset", "cid", cid))
				if (toInt(r.get("fid")) == 0)
					all = r;
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : myDishes(cid, false)) {
				Map<String, Object> r = null;
				for (Map<String, Object> m : s.by("mjset", "cid", cid))
					if (toInt(m.get("fid")) == toInt(x.get("id")))
						r = m;
				x.put("mj_type", r == null ? 0 : r.get("mj_type"));
				x.put("txt", r == null ? "未设置" : mjOne(r));
				x.put("sets", tiers(r));
				l.add(x);
			}
			Rep rep = Rep.ok().l(l).i("txt", all == null ? "" : mjOne(all)).i("mj_type", all == null ? 0 : all.get("mj_type")).i("sets", tiers(all));
			Map<String, Object> c = s.get("cook", cid);
			if (c != null)
				rep.i("byfee", c.get("byfee")).i("bynum", c.get("bynum")).i("by_money", c.get("by_money"));
			return rep;
		});
		o.put("setCookMj", p -> mjSet(p, 1, "mj_money1,mj_fee,mj_money1_2,mj_fee_2"));
		o.put("setCookMz", p -> mjSet(p, 2, "mj_money2,mj_discount,mj_money2_2,mj_discount_2"));
		o.put("setCookManj", p -> mjSet(p, p.i("type") > 0 ? p.i("type") : 1, "mj_money1,mj_fee,mj_money2,mj_discount"));
		o.put("delCookMjSet", p -> {
			// only the kind named (leaving the chooser drops the kind not chosen)
			s.rows("mjset").removeIf(r -> toInt(r.get("cid")) == p.cid() && toInt(r.get("fid")) == p.i("fid")
					&& (!p.has("mj_type") || toInt(r.get("mj_type")) == p.i("mj_type")));
			return Rep.ok("已取消优惠");
		});
		o.put("getCookMjset", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> r : s.by("mjset", "cid", p.cid()))
				if (toInt(r.get("fid")) == 0)
					l.add(copy(r));
			return Rep.ok().l(l);
		});
		o.put("getCookVipSetList", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			// the shop's three VIP levels, set or not
			for (int lv = 1; lv <= 3; lv++) {
				Map<String, Object> v = row("cid", p.cid(), "vip_level", lv, "uids", "", "is_open", 0, "mj_type", 0);
				for (Map<String, Object> x : s.by("vip", "cid", p.cid()))
					if (toInt(x.get("vip_level")) == lv)
						v = x;
				Map<String, Object> x = copy(v);
				x.put("unum_txt", split(v.get("uids"), ",").size() + "位客人");
				x.put("txt", toInt(v.get("is_open")) > 0 ? mjOne(v) : "未设置");
				l.add(x);
			}
			return Rep.ok().page(l, p);
		});
		o.put("setCookVip", p -> {
			Map<String, Object> v = null;
			for (Map<String, Object> x : s.by("vip", "cid", p.cid()))
				if (toInt(x.get("vip_level")) == p.i("vip_level"))
					v = x;
			if (v == null)
				v = s.insert("vip", row("cid", p.cid(), "vip_level", p.i("vip_level")));
			v.put("uids", p.s("uids"));
			v.put("is_open", p.i("is_open"));
			v.put("mj_type", p.i("mj_type"));
			for (String k : "mj_money1,mj_fee,mj_money2,mj_discount".split(","))
				v.put(k, p.d(k));
			return Rep.ok("VIP设置已保存");
		});
		o.put("getCookVipUsers", p -> {
			Map<Object, Map<String, Object>> by = new LinkedHashMap<>();
			for (Map<String, Object> od : s.by("order", "cid", p.cid()))
				if (toInt(od.get("status")) > 0) {
					Map<String, Object> u = s.get("user", od.get("uid"));
					if (u == null || p.has("q") && !(str(u.get("uname")) + u.get("phone")).contains(p.s("q")))
						continue;
					Map<String, Object> x = by.computeIfAbsent(u.get("id"), k -> row("uid", u.get("id"), "uname", u.get("uname"), "phone", u.get("phone"),
							"pic", u.get("pic"), "sum_money", 0, "chk", 0));
					x.put("sum_money", money(num(x.get("sum_money")) + num(od.get("pay_price"))));
				}
			return Rep.ok().l(new ArrayList<>(by.values()));
		});
		o.put("getUserInfosByIds", p -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (String id : split(p.s("uids"), ",")) {
				Map<String, Object> u = s.get("user", id);
				if (u != null)
					l.add(row("uid", u.get("id"), "uname", u.get("uname"), "pic", u.get("pic"), "phone", u.get("phone")));
			}
			return Rep.ok().l(l);
		});
		o.put("getRebateSetList", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return noCook();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : myDishes(toInt(c.get("id")), false)) {
				Map<String, Object> f = s.get("food", x.get("id"));
				x.put("fid", x.get("id"));
				x.put("rebate_open", toInt(f.get("rebate_open")));
				x.put("rate", num(f.get("rebate_rate")));
				l.add(x);
			}
			return Rep.ok().l(l).i("allSet", row("rebate_open", toInt(c.get("rebate_open")), "rate", num(c.get("rate")) / 100));
		});
		o.put("setRebate", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			List<String> fids = split(p.s("fids"), ",");
			if (fids.isEmpty() || fids.contains("0") || fids.contains("-1")) {
				c.put("rebate_open", p.i("rebate_open"));
				if (p.has("rate_s")) {
					c.put("rate", p.d("rate_s") * 100);
					// the shop-wide rate covers every dish
					for (Map<String, Object> f : s.by("food", "cid", c.get("id")))
						f.put("rebate_open", 0);
				}
				for (String k : "rebate_red,rebate_red_man,rebate_new_mj_type,rebate_new_mj_money1,rebate_new_mj_fee,rebate_new_mj_money2,rebate_new_mj_discount".split(","))
					if (p.m.containsKey(k))
						c.put(k, p.d(k));
			} else {
				if (p.i("rebate_open") > 0 && p.d("rate_s") == 0)
					return Rep.err("佣金比例不能为0");
				// a dish's own rate voids the shop-wide one
				c.put("rebate_open", 0);
				for (String fid : fids) {
					Map<String, Object> f = s.get("food", fid);
					if (f != null && toInt(f.get("cid")) == toInt(c.get("id"))) {
						f.put("rebate_open", p.i("rebate_open"));
						f.put("rebate_rate", p.d("rate_s"));
					}
				}
			}
			return Rep.ok("保存成功");
		});
		o.put("getRebateByCid", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return noCook();
			return Rep.ok().all(pick(row("rebate_open", toInt(c.get("rebate_open"))), c,
					"rebate_red,rebate_red_man,rebate_new_mj_type,rebate_new_mj_money1,rebate_new_mj_fee,rebate_new_mj_money2,rebate_new_mj_discount"));
		});
	}

	/** A claimed packet is good for the packet's expday days from now, and never past end. */
	static long claimEnd(Map<String, Object> l, long end) {
		return toInt(l.get("expday")) > 0 ? Math.min(end, System.currentTimeMillis() + toInt(l.get("expday")) * DAY) : end;
	}

	/** expday_time: the cut-off the forms' date picker gives ("yyyy-MM-dd HH:mm"), or a number of days from now. */
	static long until(P p) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(p.s("expday_time")).getTime();
		} catch (java.text.ParseException e) {
			return System.currentTimeMillis() + Math.max(1, p.i("expday_time")) * DAY;
		}
	}

	static String mjOne(Map<String, Object> r) {
		StringBuilder b = new StringBuilder();
		for (String sfx : new String[] { "", "_2" }) {
			if (toInt(r.get("mj_type")) == 1 && num(r.get("mj_money1" + sfx)) > 0)
				b.append(b.length() > 0 ? "," : "").append("满").append(money(num(r.get("mj_money1" + sfx)))).append("减").append(money(num(r.get("mj_fee" + sfx))));
			if (toInt(r.get("mj_type")) == 2 && num(r.get("mj_discount" + sfx)) > 0)
				b.append(b.length() > 0 ? "," : "").append("满").append(money(num(r.get("mj_money2" + sfx)))).append("打").append(money(num(r.get("mj_discount" + sfx)))).append("折");
		}
		return b.toString();
	}

	static List<Map<String, Object>> tiers(Map<String, Object> r) {
		List<Map<String, Object>> l = new ArrayList<>();
		if (r == null)
			return l;
		for (String sfx : new String[] { "", "_2" })
			if (num(r.get("mj_money1" + sfx)) > 0 || num(r.get("mj_discount" + sfx)) > 0)
				l.add(row("mj_type", r.get("mj_type"), "mj_money1", r.get("mj_money1" + sfx), "mj_fee", r.get("mj_fee" + sfx),
						"mj_money2", r.get("mj_money2" + sfx), "mj_discount", r.get("mj_discount" + sfx)));
		return l;
	}

	static Rep mjSet(P p, int type, String keys) {
		Map<String, Object> c = s.get("cook", p.cid());
		if (c == null)
			return noCook();
		int fid = p.i("fid") > 0 ? p.i("fid") : 0;
		if (p.i("mj_type") == 0 && p.m.containsKey("mj_type")) {
			s.rows("mjset").removeIf(r -> toInt(r.get("cid")) == p.cid() && toInt(r.get("fid")) == fid && toInt(r.get("mj_type")) == type);
			return Rep.ok("优惠已关闭");
		}
		String[] k = keys.split(",");
		if (p.d(k[0]) <= 0 && type == 1)
			return Rep.err("请输入满的金额");
		if (p.d(k[1]) <= 0)
			return Rep.err(type == 1 ? "请输入满减的金额" : "请输入满折的折扣");
		s.rows("mjset").removeIf(r -> toInt(r.get("cid")) == p.cid() && toInt(r.get("fid")) == fid);
		Map<String, Object> r = s.insert("mjset", row("cid", p.cid(), "fid", fid, "mj_type", type));
		for (String key : keys.split(","))
			r.put(key, p.d(key));
		// a shop-wide rule covers all dishes; a dish's own rule voids the shop-wide one
		s.rows("mjset").removeIf(x -> toInt(x.get("cid")) == p.cid() && (fid == 0 ? toInt(x.get("fid")) > 0 : toInt(x.get("fid")) == 0));
		return Rep.ok("优惠已设置");
	}

	// ---- J49/J50 income and payouts ----

	/** What the cook earns from an order: what the buyer paid less the tip for the pick-up point. */
	static double income(Map<String, Object> od) {
		return num(od.get("pay_price")) - num(od.get("reward_money"));
	}

	static double shippedIncome(int cid) {
		double sum = 0;
		for (Map<String, Object> od : s.by("order", "cid", cid)) {
			int st = toInt(od.get("status"));
			if (st == 4 || st == 2 || st == 3)
				sum += income(od);
		}
		return sum;
	}

	static double paidOut(int cid) {
		double sum = 0;
		for (Map<String, Object> x : s.by("payout", "cid", cid))
			sum += num(x.get("money"));
		return sum;
	}

	/** Income of shipped orders not yet paid out nor moved into the balance. */
	static double withdrawable(int cid) {
		Map<String, Object> c = s.get("cook", cid);
		return Math.max(0, shippedIncome(cid) - paidOut(cid) - (c == null ? 0 : num(c.get("taken"))));
	}

	static String payTips(Map<String, Object> c) {
		return str(c.get("account_num")).isEmpty() ? "您还未填写收款帐号" : "";
	}

	static void income() {
		o.put("getCookIncomeSum", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			int cid = toInt(c.get("id"));
			double day = 0, sum = 0, unshipped = 0;
			long today = System.currentTimeMillis() - System.currentTimeMillis() % DAY - 8 * 3600000L;
			for (Map<String, Object> od : s.by("order", "cid", cid)) {
				int st = toInt(od.get("status"));
				if (st <= 0)
					continue;
				sum += income(od);
				if (toLong(od.get("paytime")) >= today)
					day += income(od);
				if (st == 1)
					unshipped += income(od);
			}
			return Rep.ok().i("money_day", money(day)).i("money_sum", money(sum)).i("money_pay", money(unshipped))
					.i("money_nopay", money(withdrawable(cid))).i("tips", payTips(c));
		});
		o.put("getCookWithdrawMoney", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return noCook();
			double can = withdrawable(toInt(c.get("id")));
			if (can <= 0 && payTips(c).isEmpty()) // without an account the app's own dialog (its tips) asks for one
				return Rep.err("暂无可提现金额");
			return Rep.ok().i("income_all", money(can)).i("fee", 0).i("income_pay", money(can))
					.i("info", ", 将打到" + str(c.get("account_bank")) + " " + str(c.get("account_num")));
		});
		o.put("cookWithdrawApply", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null)
				return noCook();
			double can = withdrawable(toInt(c.get("id")));
			if (can <= 0)
				return Rep.err("暂无可提现金额");
			if (!payTips(c).isEmpty())
				return Rep.err("您还未填写收款帐号");
			s.insert("payout", row("cid", c.get("id"), "money", money(can).doubleValue(), "account", c.get("account_num")));
			return Rep.ok("申请已提交, " + money(can) + "元将在1-3个工作日打到您的收款帐号");
		});
		// itype 1: shipped (can be withdrawn), 2: paid but not shipped, 3: all
		o.put("getCookIncomeListApp", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> od : sort(s.by("order", "cid", c.get("id")), "ctime", true)) {
				int st = toInt(od.get("status")), it = p.i("itype");
				if (st <= 0 && st != -3 || it == 1 && !(st == 4 || st == 2 || st == 3) || it == 2 && st != 1)
					continue;
				Map<String, Object> x = sh.orderRow(od, true);
				double m = st == -3 ? -income(od) : income(od);
				x.put("price", money(m));
				x.put("time", date(toLong(od.get("ctime")), "MM-dd HH:mm") + " " + od.get("fname") + "x" + od.get("num") + (st == -3 ? " (已退款)" : ""));
				l.add(x);
			}
			return Rep.ok().i("tips", payTips(c)).page(l, p);
		});
		o.put("getCookPayList", p -> {
			Map<String, Object> c = me(p);
			if (c == null)
				return noCook();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : sort(s.by("payout", "cid", c.get("id")), "ctime", true))
				l.add(row("ctime", x.get("ctime"), "price", money(num(x.get("money"))), "account", x.get("account")));
			return Rep.ok().i("tips", payTips(c)).page(l, p);
		});
		o.put("getBalCanAddByCook", p -> {
			double can = withdrawable(p.cid());
			return Rep.ok().i("mon_can_add", money(can)).i("hint", "最多可转入" + money(can) + "元");
		});
	}

	// ---- J11, J12, J31, J35, J40-J42 the site's web pages, which the app opens in its WebViews ----

	/** A page of the shop's site: a form posting back to its own address; doSumbit() is what the app's 确定 runs. */
	static String page(String tit, String body, String submit) {
		return "<html><head><meta charset='utf-8'><title>" + tit + "</title><script>function picked(){var v=[];"
				+ "for(var c of document.getElementsByName('sel'))if(c.checked)v.push(c.value);return v.join(',');}"
				+ "function doSumbit(){" + submit + "}</script></head><body><form method='post'>" + body + "</form></body></html>";
	}

	/** Pick-up points as check boxes (or radio buttons), those in sel checked; each one's title is its address. */
	static String points(List<Map<String, Object>> qs, Object sel, String type) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> q : qs)
			b.append("<p><label><input type='").append(type).append("' name='sel' title='").append(q.get("addr")).append("' value='").append(q.get("id"))
					.append(inList(sel, q.get("id")) ? "' checked>" : "'>").append(q.get("addr")).append("</label></p>");
		return b.toString();
	}

	/** The page that chooses one pick-up point: the app's 确定 hands it back through javatojs. */
	static String pickOne(List<Map<String, Object>> qs, Object sel, String bridge) {
		return page("选择取货点", points(qs, sel, "radio") + "<input type='hidden' name='sel_id'>",
				"var c=document.querySelector('[name=sel]:checked');" + bridge);
	}

	/** The postage of a dish (or of the shop) as the shop's lists show it. */
	static String fee(Map<String, Object> f) {
		return num(f.get("byfee")) > 0 ? "邮费" + money(num(f.get("byfee"))) + "元" : "包邮";
	}

	/** A shipping-fee rule as the shop shows it: the postage and when it is waived. */
	static String rule(Map<String, Object> f) {
		String fee = fee(f);
		int t = toInt(f.get("by_type"));
		return t == 1 ? fee + "满" + toInt(f.get("bynum")) + "件包邮" : t == 2 ? fee + "满" + money(num(f.get("by_money"))) + "元包邮" : fee;
	}

	static void pages() {
		// J40: the pick-up points of one dish (fid) or of all self-pick-up dishes; the form may add a new point
		o.put("ffood/app/foodAddrSet.jsp", p -> {
			Map<String, Object> c = me(p);
			if (c == null || !p.has("cpass"))
				return "<html><body>请先登录小铺!</body></html>";
			List<Map<String, Object>> fs = new ArrayList<>();
			for (Map<String, Object> f : s.by("food", "cid", c.get("id")))
				if (p.has("fid") ? str(f.get("id")).equals(p.s("fid")) : toInt(f.get("supply_type")) == 1)
					fs.add(f);
			if (p.m.containsKey("ids")) {
				List<String> ids = new ArrayList<>(split(p.s("ids"), ","));
				if (p.has("addr"))
					ids.add(str(s.insert("qhd", row("cid", c.get("id"), "addr", p.s("addr"))).get("id")));
				for (Map<String, Object> f : fs)
					f.put("sel_ids", String.join(",", ids));
				return "<html><body>保存成功<script>javatojs.toCloseCurrentPage();</script></body></html>";
			}
			return page("取货点", points(s.by("qhd", "cid", c.get("id")), p.has("fid") && !fs.isEmpty() ? fs.get(0).get("sel_ids") : "", "checkbox")
					+ "<p>新取货点 <input name='addr'></p><input type='hidden' name='ids'>", "var f=document.forms[0];f.ids.value=picked();f.submit();");
		});
		// J35, J42: choosing pick-up points for a dish or a group buy hands the ids back to the app
		o.put("ffood/app/SelfoodAddr.jsp", p -> page("选择取货点", points(s.by("qhd", "cid", p.cid()), p.s("sel_ids"), "checkbox"), "javatojs.getids(picked());"));
		// J11, J12: the buyer picks one of the group buy's (hid), the dish's (fid) or the shop's points. J31: the cook moves an
		// order to another point (oid_tochange), or names the one a pick-up order is shipped from (oid, "选择发货点").
		o.put("ffood/app/foodAddr.jsp", p -> {
			Map<String, Object> od = mine(p, "order", p.has("oid_tochange") ? "oid_tochange" : "oid"), q = s.get("qhd", p.s("sel_id"));
			if (od == null) {
				Map<String, Object> from = p.has("hid") ? s.get("hp", p.s("hid")) : p.has("fid") ? s.get("food", p.s("fid")) : null;
				return pickOne(from != null ? Buyer.qhds(from.get("sel_ids")) : s.by("qhd", "cid", p.cid()), "", "javatojs.getSelAddr(c.value,c.title);");
			}
			if (q == null || toInt(q.get("cid")) != p.cid())
				return pickOne(s.by("qhd", "cid", p.cid()), od.get("sel_id"), "var f=document.forms[0];f.sel_id.value=c.value;f.submit();");
			od.put("sel_id", q.get("id"));
			od.put("sel_addr", q.get("addr"));
			return "<html><body>保存成功<script>javatojs." + (p.has("oid_tochange") ? "getSelAddr('" + q.get("id") + "','" + q.get("addr") + "')" : "toCloseAndReturnVal('', '')")
					+ ";</script></body></html>";
		});
		o.put("ffood/app/chooseFoodAddr.jsp", p -> pickOne(p.has("sel_ids") ? Buyer.qhds(p.s("sel_ids")) : s.by("qhd", "cid", p.cid()), "", "javatojs.getSelAddr(c.value,c.title);"));
		o.put("ffood/app/ViewfoodAddrById.jsp", p -> "<html><head><meta charset='utf-8'></head><body><p>" + Buyer.qhdTxt(p.s("ids")).replace(",", "</p><p>") + "</p></body></html>");
		// J12: a picture-and-text group buy; 下单 hands the counts to the app's cart (javatojs.SynCart: fid┬fname┬kind┬price┬num, ├-joined)
		o.put("ffood/wap/HpGroupPage.jsp", p -> {
			Map<String, Object> h = s.get("hp", p.s("id"));
			if (h == null)
				return "<html><body>该伙拼不存在</body></html>";
			StringBuilder b = new StringBuilder("<p>").append(h.get("tit")).append("</p><p>").append(h.get("procd")).append("</p>");
			List<String> fids = parts(str(h.get("fids"))), kinds = split(h.get("hp_kind_name_s"), "┬"), prices = split(h.get("hp_price_s"), "┬");
			for (int i = 0; i < fids.size(); i++) {
				Map<String, Object> f = s.get("food", fids.get(i));
				String fname = f == null ? "" : str(f.get("fname")), kind = i < kinds.size() ? kinds.get(i) : "", price = i < prices.size() ? prices.get(i) : "";
				b.append("<p><span class='item' title='").append(String.join("┬", fids.get(i), fname, kind, price)).append("'>").append(fname).append(" ").append(kind)
						.append(" ").append(price).append("元</span> <input name='n' value='0'></p>");
			}
			return page(str(h.get("tit")), b + "<button type='button' onclick='doSumbit()'>下单</button>", "var t=[],it=document.getElementsByClassName('item'),n=document.getElementsByName('n');"
					+ "for(var i=0;i<it.length;i++)if(n[i].value>0)t.push(it[i].title+'┬'+n[i].value);javatojs.SynCart('" + h.get("id") + "'," + h.get("cid") + ",t.join('├'));");
		});
		// J41: the shipping-fee rule of the whole shop or of one dish (fid), reached with the cook's login token
		o.put("ffood/app/h5/yfset/set0.jsp", p -> {
			Map<String, Object> c = s.get("cook", p.cid());
			if (c == null || !p.has("tk") || !p.s("tk").equals(str(c.get("token"))))
				return "<html><body>请先登录小铺!</body></html>";
			String msg = p.m.containsKey("by_type") ? str(((Rep) o.get("setCookBaoy").run(p)).info.get("message")) : "";
			StringBuilder b = new StringBuilder("<p>").append(msg).append("</p><p>全店: ").append(rule(c)).append("</p>");
			StringBuilder sel = new StringBuilder("<select name='fid'><option value=''>全店</option>");
			for (Map<String, Object> f : s.by("food", "cid", c.get("id"))) {
				b.append("<p>").append(f.get("fname")).append(": ").append(rule(f)).append("</p>");
				sel.append("<option value='").append(f.get("id")).append("'>").append(f.get("fname")).append("</option>");
			}
			return page("包邮设置", b + sel.toString() + "</select><p><label><input type='radio' name='by_type' value='0'>包邮</label>"
					+ "<label><input type='radio' name='by_type' value='1'>满件包邮</label><label><input type='radio' name='by_type' value='2'>满额包邮</label></p>"
					+ "<p>邮费 <input name='byfee'> 件数 <input name='bynum'> 金额 <input name='by_money'></p><input type='submit' value='保存'>", "");
		});
	}
}
