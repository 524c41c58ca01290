/*
 * Creates Retrofit service implementations that share one lazily built OkHttpClient. init must run
 * first, because createInterface reads the base URL from the default shared preferences through
 * the stored context. The shared client keeps cookies in memory per host, and its interceptor
 * passes the Date header of every answer to TimeUtil as the server clock.
 */
package com.dalvomex.hap.common.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalvomex.hap.common.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server interfaces. The server's address is the setting "server_url" (default
 * R.string.server_url); the session cookie of the sign-in goes with every call.
 */
public class RetrofitUtil {
    public static final String KEY_SERVER_URL = "server_url";
    private static Context context;
    private static OkHttpClient client;

    public static void init(Context appContext) {
        // Storing the application context keeps an Activity out of this static field.
        context = appContext.getApplicationContext();
    }

    public static <T> T createInterface(Class<T> cls) {
        // The URL is read on each call, so a changed setting affects only interfaces created
        // afterwards; Retrofit rejects a base URL that does not end with a slash.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SERVER_URL, context.getString(R.string.server_url));
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(cls);
    }

    /**
     * Synchronized so that concurrent first calls build a single client and cookie store.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .cookieJar(new CookieJar() {
                        private final Map<String, List<Cookie>> cookies = new HashMap<>();

                        @Override
                        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
                            if (!list.isEmpty()) {
                                // The host's whole list is replaced, not merged, so the last
                                // response that carries cookies wins.
                                cookies.put(url.host(), new ArrayList<>(list));
                            }
                        }

                        @Override
                        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> list = cookies.get(url.host());
                            return list == null ? new ArrayList<Cookie>() : list;
                        }
                    })
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response response = chain.proceed(chain.request());
                            Date date = response.headers().getDate("Date");
                            if (date != null) {
                                TimeUtil.getInstance().setServiceTime(date);
                            }
                            return response;
                        }
                    })
                    .build();
        }
        return client;
    }
}
