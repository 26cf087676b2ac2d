/*
 * Builds a JSON-RPC 2.0 POST for Cons.URL_API. Callers set the method name and add params;
 * createRequest overrides ClientGet's hook and wraps them in a fresh envelope with a fixed version
 * and id. The params object is shared by every request this instance creates, and it grows with
 * each addParam.
 */
package com.renlemex.jsonrpc;

import com.renlemex.common.Cons;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * JSON-RPC 2.0 call to Cons.URL_API: the request is POSTed, the rest is done as in ClientGet.
 */
public class ClientPost extends ClientGet {
    private String mMethod;
    /**
     * Kept for the life of the instance. Adding the same name twice keeps only the last value,
     * because JSONObject.put replaces it.
     */
    private JSONObject mParams = new JSONObject();

    public ClientPost() {
        setBaseUrl(Cons.URL_API);
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public void addParam(String name, Object value) throws Exception {
        mParams.put(name, value);
    }

    @Override
    protected HttpUriRequest createRequest(String url) throws Exception {
        JSONObject request = new JSONObject();
        request.put(Cons.REQ_JSONRPC, Cons.REQ_JSONRPC_VER);
        request.put(Cons.REQ_METHOD, mMethod);
        request.put(Cons.REQ_ID, Cons.REQ_ID_NUM);
        request.put(Cons.REQ_PARAMS, mParams);

        HttpPost httppost = new HttpPost(url);
        // The body is encoded as UTF-8 here, while the Content-Type header names no charset.
        httppost.setEntity(new StringEntity(request.toString(), "UTF-8"));
        httppost.addHeader("Content-Type", "application/json");
        return httppost;
    }
}
