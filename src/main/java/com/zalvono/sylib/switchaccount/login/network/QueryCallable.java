/*
 * Queries a server for its full API description. call() posts a fixed form to the webapi/query.cgi
 * path under the given base URL through the supplied client, parses the JSON reply with Gson,
 * validates it and returns it paired with the base URL. Because the result carries the URL it came
 * from, a caller running several of these can match each reply to its address.
 */
package com.zalvono.sylib.switchaccount.login.network;

import android.util.Pair;

import com.google.gson.Gson;
import com.zalvono.sylib.switchaccount.login.util.VoUtil;
import com.zalvono.sylib.syapi.webapi.vos.response.ApiResponseVo;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.util.IOUtils;

import java.io.Reader;
import java.net.URL;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class QueryCallable implements Callable<Pair<URL, ApiResponseVo>> {
	private static final String TAG = "QueryCallable";

	private final URL mUrl;
	private final SyHttpClient mClient;

	public QueryCallable(URL url, SyHttpClient client) {
		mUrl = url;
		mClient = client;
	}

	@Override
	public Pair<URL, ApiResponseVo> call() throws Exception {
		// addPathSegments appends to the base URL's existing path, so a base path of /app/ or /app
		// yields /app/webapi/query.cgi.
		HttpUrl httpUrl = HttpUrl.get(mUrl).newBuilder().addPathSegments("webapi/query.cgi").build();

		FormBody formBody = new FormBody.Builder()
				.add("api", "SYNO.API.Info")
				.add("method", "query")
				.add("version", Integer.toString(1))
				.add("query", "all")
				.build();
		Request request = new Request.Builder()
				.url(httpUrl)
				.post(formBody)
				.build();

		// execute() blocks until the reply arrives, so call() has to run on a background thread
		// rather than the main thread.
		Response response = mClient.newCall(request).execute();

		Reader reader = null;
		try {
			ResponseBody responseBody = response.body();
			reader = responseBody.charStream();
			ApiResponseVo responseVo = new Gson().fromJson(reader, ApiResponseVo.class);
			VoUtil.validate("SYNO.API.Info", responseVo);
			return Pair.create(mUrl, responseVo);
		} finally {
			// The reader is closed whether parsing and validation succeed or throw, and any
			// exception still propagates out of call().
			IOUtils.closeSilently(reader);
		}
	}
}
