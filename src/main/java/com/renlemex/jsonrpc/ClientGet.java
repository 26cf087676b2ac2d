/*
 * Fetches one JSON document over HTTP from a fixed or caller-set URL and always hands back JSON
 * text: either the response body or an error object. connect first checks that a network is
 * connected, then sends the request with timeouts and gzip accepted, decompresses the reply if it
 * is marked gzip, and checks that the body parses as JSON. createRequest is the hook that decides
 * which request is sent. Every Exception on the way is turned into the json_err_obj template with
 * a quoted message.
 */
package com.renlemex.jsonrpc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.common.Cons;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ClientGet {
    private String mBaseUrl = "http://proposals.example/mobile-api/v2/list";

    public void setBaseUrl(String url) {
        mBaseUrl = url;
    }

    /**
     * Execute the query
     *
     * @throws Exception
     */
    public String connect() throws Exception {
        String result = null;

        try {
            /* Throw exception if no internet connection */
            checkNetwork();

            DefaultHttpClient httpclient = new DefaultHttpClient();

            HttpParams httpParams = httpclient.getParams();
            httpParams.setParameter(CoreProtocolPNames.USER_AGENT, "MenyalaZayavki/2.7 (Android)");
            HttpConnectionParams.setConnectionTimeout(httpParams, Cons.HTTP_CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, Cons.HTTP_SOCKET_TIMEOUT);

            // The request comes from the overridable createRequest, and the gzip header is added
            // to whatever request it returns.
            HttpUriRequest httpget = createRequest(mBaseUrl);
            httpget.addHeader("Accept-Encoding", "gzip");

            // The HTTP status code is not checked. Any body that parses as a JSON object is
            // returned as the result.
            HttpResponse response = httpclient.execute(httpget);
            InputStream is = response.getEntity().getContent();

            // Decompression is applied only when the server labels the body gzip. Otherwise the
            // raw stream is read as it is.
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
            }

            result = StringUtil.streamToString(is);
            is.close();

            //Check result is valid JSON
            new JSONObject(result);

        } catch (Exception e) {
            // By default the exception's own message is used. That includes the no-network text
            // thrown by checkNetwork.
            String errMsg = e.getMessage();
            // Exceptions are matched by class name string. Timeouts, missing responses and
            // unparseable bodies are all reported with the same no-internet message.
            if (e.getClass().getCanonicalName().equals("org.apache.http.NoHttpResponseException") ||
                    e.getClass().getCanonicalName().equals("java.net.SocketTimeoutException") ||
                    e.getClass().getCanonicalName().equals("org.json.JSONException")){
                errMsg = App.getContext().getString(R.string.err_msg_no_internet);
            }
            result = String.format(App.getContext().getString(R.string.json_err_obj),
                                   JSONObject.quote(errMsg));
        }
        return result;
    }

    /**
     * Builds a plain GET by default. A subclass can override it to build a different request for
     * the same URL.
     */
    protected HttpUriRequest createRequest(String url) throws Exception {
        return new HttpGet(url);
    }

    private void checkNetwork() throws Exception {
        boolean internetIsAvailable;

        // Internet is treated as available only when there is an active network and it reports
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        internetIsAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        if(internetIsAvailable == false){
            throw new Exception(App.getContext().getString(R.string.err_msg_no_network));
        }
    }
}
