/*
 * Posts form-encoded parameters to a URL with Apache HttpClient and turns the response body into a
 * JSONObject. getJSONFromUrl runs three stages in order: the request, reading the body as UTF-8
 * text line by line, and JSON parsing. Each stage catches its own errors, so a failure anywhere
 * shows up as a null return rather than an exception.
 */
package com.dorvovan.myrecipes.database;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.MediaType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields are shared by all instances; each call keeps its stream and result in locals.
 */
public class JSONParser {

    private static String json = "";
    /**
     * Timeouts in milliseconds: 3 s to connect and 10 s of socket inactivity while reading.
     */
    private static int CONNECTIONTIMEOUT = 3000;
    private static int SOTIMEOUT = 10000;
    private static String charsetName = "utf-8";

    public JSONParser() {

    }

    /**
     * OkHttp media type for UTF-8 JSON content.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
        // This local shadows the static json field, so each call parses only its own body.
        String json = "";
        // Making HTTP request
        InputStream is = null;
        JSONObject jObj = null;
        try {

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTIONTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

            HttpPost httpPost = new HttpPost(url);
            // The parameters are URL-encoded as UTF-8 into the POST body.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            httpResponse.setHeader("Content-Type", "application/json; charset=utf-8");
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
        } catch (UnknownHostException ee) {
            Logger.e(ee,ee.getMessage());
        }catch (SocketTimeoutException se){

            Logger.e(se,se.getMessage());
        } catch (ConnectTimeoutException cte) {
            Logger.e(cte,cte.getMessage());

        } catch (UnsupportedEncodingException e) {
            Logger.e(e,e.getMessage());
        } catch (ClientProtocolException e) {
            Logger.e(e,e.getMessage());
        } catch (IOException e) {
            Logger.e(e,e.getMessage());
        }
        try {
            // If the request failed, is is still null and this line throws; the catch below logs
            // it, json stays empty, and the parse step then returns null. The reader buffer holds
            // 8 characters.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charsetName), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so one newline is appended per line; a body
                // "a\r\nb" becomes "a\nb\n".
                sb.append(line).append("\n");
            }
            json = sb.toString();
            Logger.d(json);
        } catch (Exception e) {
            Logger.e("Buffer Error,Error converting result", e);
        } finally {
            try {
                // Closed in finally so the stream is closed even when reading throws.
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
        }
        try {
            // An empty or non-JSON body throws here, and the method returns null.
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            Logger.e("JSON Parser, Error parsing data", e);
            jObj = null;
        }
        return jObj;
    }

}
