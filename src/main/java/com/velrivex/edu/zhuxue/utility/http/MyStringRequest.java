/*
 * Keeps one server session across Volley string requests. When a response arrives,
 * parseNetworkResponse saves the JSESSIONID pair from Set-Cookie in SpUtil. getHeaders then sends
 * the saved value back as the Cookie header on each later request of this class. The value lives
 * in shared preferences, so every instance and screen sends the last session saved until another
 * response replaces it or SpUtil.clear removes it. The constructor turns the URL into ASCII before
 * Volley sees it.
 */
package com.velrivex.edu.zhuxue.utility.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.velrivex.edu.zhuxue.utility.SpUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 保持会话的 StringRequest．
 * 响应头里的 JSESSIONID 保存到 SpUtil 的 "sessionid"，之后的请求都带上这个 Cookie；
 * 响应内容一律按 UTF-8 解析。
 */
public class MyStringRequest extends StringRequest {
    private static final String SESSION_KEY = "sessionid";
    private static final String SESSION_COOKIE = "JSESSIONID";

    public MyStringRequest(int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(method, asciiUrl(url), listener, errorListener);
    }

    /**
     * 网址中的中文（如 news_status=已发布）按 UTF-8 百分号编码后再发送
     */
    private static String asciiUrl(String url) {
        try {
            return new URI(url).toASCIIString();
        } catch (URISyntaxException e) {
            // A URL that java.net.URI cannot parse is passed on unchanged instead of failing the
            // constructor.
            return url;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        saveSession(response.headers);
        String parsed;
        try {
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley's Request.getHeaders returns an empty immutable map by default, so it is copied
        // before a header is added; an empty saved value adds no Cookie.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        String sessionid = SpUtil.getValue(SESSION_KEY, MyApp.getContext());
        if (sessionid != null && !"".equals(sessionid)) {
            // The saved value is the whole "JSESSIONID=value" pair, so it goes into the Cookie
            // header as it is.
            headers.put("Cookie", sessionid);
        }
        return headers;
    }

    /**
     * 从 Set-Cookie 中取出 "JSESSIONID=值" 这一段并保存
     */
    private void saveSession(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        // Header names are compared ignoring case, since the capitalization of Set-Cookie can
        // differ between HTTP stacks.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null
                    || !"Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            // For example, "JSESSIONID=abc; Path=/xszzapp; HttpOnly" splits on ';' and the trimmed
            // part "JSESSIONID=abc" is saved. A response without that cookie leaves the old value
            // in place.
            for (String part : entry.getValue().split(";")) {
                String cookie = part.trim();
                if (cookie.startsWith(SESSION_COOKIE + "=")) {
                    SpUtil.setValue(SESSION_KEY, cookie, MyApp.getContext());
                    return;
                }
            }
        }
    }
}
