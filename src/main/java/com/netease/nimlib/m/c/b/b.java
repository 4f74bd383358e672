/*
 * Keeps one shared instance that manages the server link addresses. The constructor fills a_4[0]
 * from b(), which puts the cached links from k before the defaults from j. a(boolean) builds the
 * request URL and fetches it, either inline or posted on f. a(String) parses the reply, writes the
 * links to d_2, records the lbs and nosdl addresses, rebuilds the list and clears d_3. e wraps the
 * link returned by h, f moves on through i, g forces a refetch, and c runs the hourly background
 * refresh.
 */
package com.netease.nimlib.m.c.b;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.b_2;
import com.netease.nimlib.m.d_2;
import com.netease.nimlib.q.d;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LBS管理类
 */
public final class b
{
    /**
     * The instance is created eagerly, so the constructor loads the stored links as soon as the
     * class is first used.
     */
    private static b g = new b();
    private String c_3; // LBS地址
    private String b_3; // nosdl地址
    private long e; // 上次成功获取的时间
    private c[] a_4;
    /**
     * It starts true, so the first a(boolean) call always fetches. Only a fully parsed reply sets
     * it to false, and g sets it back to true.
     */
    private boolean d_3; // 当前数据是否失效
    private Handler f;

    /**
     * 构造函数
     */
    private b()
    {
        this.a_4 = new c[1];
        this.d_3 = true;
        f = com.netease.nimlib.c.a.a.a().b();
        String[] cachedLinks = b();
        a_4[0] = new c("link", cachedLinks, 1);
        com.netease.nimlib.i.b.c("LBS", "load cached LBS link address, get link address count=" + cachedLinks.length);
    }

    /**
     * 获取LBS管理类的单例
     *
     * @return LBS管理类
     */
    public static b a()
    {
        return g;
    }

    /**
     * 解析LBS结果数据
     *
     * @param result LBS结果数据
     */
    private final void a(String result)
    {
        if (!TextUtils.isEmpty(result))
        {
            try
            {
                JSONObject json = new JSONObject(result);
                JSONObject common = json.getJSONObject("common");

                String link = common.getString("link");
                // The same three-way check on com.netease.nimlib.d.a picks which d_2 store gets
                // the value; j and k make their reads with the same check.
                if (com.netease.nimlib.d.a.a())
                {
                    d_2.b(link);
                }
                else if (com.netease.nimlib.d.a.b())
                {
                    d_2.c(link);
                }
                else
                {
                    d_2.a(link);
                }

                // Each entry of a_4 gets the array stored in common under its key s.a.
                for (c s : a_4)
                {
                    String[] array = a(common, s.a);

                    s.a(array);
                }

                // A missing key makes getString throw. The link already stored above then stays,
                // the later steps are skipped, and d_3 keeps its old value.
                this.c_3 = common.getString("lbs");
                this.b_3 = common.getString("nosdl");

                String defLinks = common.getString("link.default");
                if (com.netease.nimlib.d.a.a())
                {
                    d_2.e(defLinks);
                }
                else if (com.netease.nimlib.d.a.b())
                {
                    d_2.f(defLinks);
                }
                else
                {
                    d_2.d(defLinks);
                }

                c server = a_4[0];

                // Re-reads the stores that were just written; an empty merge keeps the previous
                // list instead of blanking it.
                String[] servers = b();
                if (servers.length != 0)
                {
                    server.b = servers;
                }

                d_3 = false;
                com.netease.nimlib.i.b.c("LBS", "update server address from LBS success, get link address count=" + server.c());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                com.netease.nimlib.i.b.e("LBS", "parse LBS json error " + e.getMessage());
            }
        }
        else
        {
            com.netease.nimlib.i.b.e("LBS", "get server address from LBS failed, get null");
        }
    }

    /**
     * 调用LBS获取服务器地址
     *
     * @param immediate 立即获取或者后台获取
     */
    private void a(final boolean immediate)
    {
        // Fetches when forced, when the data is invalid, or when an hour (3,600,000 ms) has passed
        // since e. Example: e=1,000,000 and now 2,000,000 give 1,000,000, so a background call is
        // skipped.
        if (immediate || d_3 || System.currentTimeMillis() - e >= (60 * 60 * 1000))
        {
            Runnable lbsTask = new Runnable()
            {
                @Override
                public final void run()
                {
                    com.netease.nimlib.i.b.c("LBS", "get server address from LBS " + (immediate ? "now" : "on background"));

                    String response = null;

                    // Uses the lbs address from the last parsed reply, or
                    // com.netease.nimlib.d.c.a() if there is none yet.
                    String url = TextUtils.isEmpty(c_3) ? com.netease.nimlib.d.c.a() : c_3;
                    StringBuilder sb = new StringBuilder();
                    sb.append(url).append("?");
                    sb.append("tp=1");
                    sb.append("&sv=32");
                    sb.append("&pv=1");
                    String id = b_2.b();
                    // The id parameter is left out completely when the id is empty.
                    if (!TextUtils.isEmpty(id))
                    {
                        sb.append("&id=").append(id);
                    }
                    sb.append("&k=").append(b_2.j());
                    url = sb.toString();

                    try
                    {
                        com.netease.nimlib.i.b.b("LBS", "LBS http get, url=" + url);

                        HttpURLConnection connection = com.netease.nimlib.j.a.c.b.a(url, "GET");

                        com.netease.nimlib.j.a.c.b.a(connection, "NIM-Android-LBS-V3.4.0", 30000, 30000, null);
                        com.netease.nimlib.j.a.c.b.a(connection, "charset", "UTF-8");

                        int responseCode = connection.getResponseCode();
                        // Only status 200 reads the body. Any other code, or an exception, leaves
                        // response null, which a(String) logs as a failure without changing d_3.
                        if (responseCode == 200)
                        {
                            response = com.netease.nimlib.j.a.c.b.a(connection.getInputStream());
                            com.netease.nimlib.i.b.b("LBS", "LBS http get success, result=" + response);
                        }
                        else
                        {
                            com.netease.nimlib.i.b.e("LBS", "LBS http get failed, code=" + responseCode);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        com.netease.nimlib.i.b.e("LBS", "LBS http error, e=" + e.getMessage());
                    }

                    a(response);

                    // e is set only when d_3 is false after parsing, so while the data stays
                    // invalid every later call keeps fetching.
                    if (!d_3)
                    {
                        b.this.e = System.currentTimeMillis();
                    }
                }
            };

            // An immediate call runs the network request on the calling thread. Otherwise the task
            // is posted to f and the caller returns at once.
            if (immediate)
            {
                lbsTask.run();
            }
            else
            {
                f.post(lbsTask);
            }
        }
    }

    /**
     * 解析JSON数组对象
     *
     * @param common JSON对象
     * @param key    需要解析的key
     * @return 字符串数组
     */
    private static String[] a(JSONObject common, String key)
    {
        // Returns null, not an empty array, when d.g gives no array for the key.
        JSONArray array = d.g(common, key);

        String[] out = null;
        if (array != null)
        {
            out = new String[array.length()];
            for (int i = 0; i < array.length(); i++)
            {
                out[i] = d.a(array, i);
            }
        }

        return out;
    }

    /**
     * 获取当前所有可用的服务器地址(包括缓存和默认)
     *
     * @return 字符串数组
     */
    public static String[] b()
    {
        String[] links = k();
        String[] defLinks = j();
        // Cached links come first, then defaults: 2 cached and 1 default give [c0, c1, d0].
        String[] out = new String[links.length + defLinks.length];
        for (int i = 0; i < links.length; i++)
        {
            out[i] = links[i];
        }
        for (int i = 0; i < defLinks.length; i++)
        {
            out[links.length + i] = defLinks[i];
        }
        return out;
    }

    /**
     * 刷新LBS数据
     */
    public final void c()
    {
        // A background refresh that still keeps to the hourly limit in a(boolean).
        a(false);
    }

    /**
     * 获取nosdl地址
     *
     * @return nosdl地址
     */
    public final String d()
    {
        // This is null until a reply has been parsed as far as the nosdl key.
        return b_3;
    }

    /**
     * 获取当前服务器地址
     *
     * @return 服务器地址
     */
    public final a e()
    {
        return new a(h());
    }

    /**
     * 切换到下一个服务器地址
     */
    public final void f()
    {
        i();
    }

    /**
     * 强制重新获取服务器地址
     */
    public final synchronized void g()
    {
        // Marking the data invalid gets past the hourly limit, so a fetch is always posted.
        d_3 = true;
        com.netease.nimlib.i.b.c("LBS", "fetch LBS on current serverData invalid...");
        a(false);
    }

    /**
     * 获取当前的服务器地址
     *
     * @return 当前服务器地址
     */
    private synchronized String h()
    {
        c server = this.a_4[0];

        String link = server.b();
        // An empty link forces a fetch on this thread and then a second read, with h's lock held
        // throughout. A non-empty link only triggers the usual limited background refresh.
        a(TextUtils.isEmpty(link));
        if (TextUtils.isEmpty(link))
        {
            link = server.b();
        }
        return link;
    }

    /**
     * 移动到下一个服务器地址
     */
    private synchronized void i()
    {
        c server = this.a_4[0];

        com.netease.nimlib.i.b.c("LBS", "change link address, current ServerData=" + server.toString() + ", move to next");

        // When server.a() returns false, g marks the data invalid and posts a refetch.
        if (!server.a())
        {
            g();
        }
    }

    /**
     * 获取默认的服务器地址
     *
     * @return 服务器地址列表
     */
    private static String[] j()
    {
        String out_defaultLink;
        if (com.netease.nimlib.d.a.a())
        {
            out_defaultLink = d_2.f();
        }
        else if (com.netease.nimlib.d.a.b())
        {
            out_defaultLink = d_2.g();
        }
        else
        {
            out_defaultLink = d_2.e();
        }
        String[] defLinks;
        // A missing stored value, or a parse error, falls back to a single address from
        // com.netease.nimlib.d.c.b().
        if (!TextUtils.isEmpty(out_defaultLink))
        {
            try
            {
                JSONArray array = d.b(out_defaultLink);

                defLinks = new String[array.length()];
                for (int i = 0; i < array.length(); i++)
                {
                    defLinks[i] = d.a(array, i);
                }
            }
            catch (Exception e)
            {
                com.netease.nimlib.i.b.d("LBS", "parse def LBS link address error", e);
                defLinks = new String[]{com.netease.nimlib.d.c.b()};
            }
        }
        else
        {
            defLinks = new String[]{com.netease.nimlib.d.c.b()};
        }
        return defLinks;
    }

    /**
     * 获取缓存的服务器地址
     *
     * @return 服务器地址列表
     */
    private static String[] k()
    {
        String links;
        if (com.netease.nimlib.d.a.a())
        {
            links = d_2.c();
        }
        else if (com.netease.nimlib.d.a.b())
        {
            links = d_2.d();
        }
        else
        {
            links = d_2.b();
        }

        String[] defLinks;
        if (!TextUtils.isEmpty(links))
        {
            try
            {
                JSONArray array = d.b(links);
                defLinks = new String[array.length()];
                for (int i = 0; i < array.length(); i++)
                {
                    defLinks[i] = d.a(array, i);
                }
            }
            catch (Exception e)
            {
                com.netease.nimlib.i.b.d("LBS", "parse LBS link address error", e);
                // Unlike j, failures here give an empty array, so the cached part of b() can be
                // empty while the defaults remain.
                defLinks = new String[0];
            }
        }
        else
        {
            defLinks = new String[0];
        }
        return defLinks;
    }
}
