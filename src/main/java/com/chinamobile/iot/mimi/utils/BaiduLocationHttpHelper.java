/*
 * Reverse-geocodes one coordinate through Baidu's geocoder web service on a background thread. It
 * hands the result string to a TaskListener through a Handler. The constructor fixes the
 * coordinate and listener. execute asks for the short result and executeAllInfo for the full one.
 * Both call getBaiduLocationInfo, which returns either the response body or a small local error
 * JSON.
 */
package com.chinamobile.iot.mimi.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.chinamobile.iot.mimi.listener.TaskListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BaiduLocationHttpHelper {
    private final static String TAG = BaiduLocationHttpHelper.class.getName();
    /**
     * Query parameters are sent as a form-encoded POST body to this address.
     */
    private final static String BAIDUHOST_STRING = "http://api.map.baidu.com/geocoder/v2/?";
    private Context context;
    private LatLng locationRecord;
    private TaskListener taskListener;

    /**
     * 获取百度信息成功，值为8947841=(0x888881),表示获取到的字节Json符合要求
     * ， 0x888880=8947840 表示获取到信息异常
     */
    public static final int BAIDUSUCCESS_INT = 0x888881, BAIDUERROR_INT = 0x888880;

    public BaiduLocationHttpHelper(Context context, LatLng locationRecord,
            TaskListener taskListener)
    {
        this.context = context;
        this.locationRecord = locationRecord;
        this.taskListener = taskListener;
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that builds this helper. The helper must
     * therefore be built on a thread with a Looper, and the listener runs on that thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // With a null listener the result is silently dropped.
            if (taskListener != null) {
                taskListener.onCompletedListener(msg.obj);
            }
            return true;
        }
    });

    /**
     * 子线程获取网络地址信息，结果通过handler回调
     */
    public void execute() {
        // Starts a new thread on every call. pois "0" asks for the short form of the address.
        new Thread()
        {

            @Override
            public void run() {
                // obtainMessage ties the message to this handler, so sendMessage delivers it to
                // the callback above.
                Message message = handler.obtainMessage();
                String tempString = getBaiduLocationInfo(context,
                        locationRecord, "0");
                Log.e(TAG, "百度返回了：" + tempString);
                message.obj = tempString;
                handler.sendMessage(message);
            }

        }.start();
    }

    /**
     * 子线程获取网络地址信息，结果通过handler回调
     */
    public void executeAllInfo() {
        // Same as execute but with pois "1", the full form of the reply.
        new Thread()
        {

            @Override
            public void run() {
                Message message = handler.obtainMessage();
                String tempString = getBaiduLocationInfo(context,
                        locationRecord, "1");
                Log.e(TAG, "百度返回了：" + tempString);
                message.obj = tempString;
                handler.sendMessage(message);
            }

        }.start();
    }

    /**
     * 从网络中获取位置信息
     * 
     * @param context
     * @param locationRecord
     * @param pois 返回参数为"1"时表示全部信息，为"0"时表示只有一部分信息
     * @return
     */
    public String getBaiduLocationInfo(Context context,
            LatLng locationRecord, String pois)
    {

        String strResult = "";
        // A latitude or longitude of exactly -1 is treated as no fix. The method returns status -2
        // without touching the network.
        if (locationRecord == null || locationRecord.latitude == -1
                || locationRecord.longitude == -1)
        {
            strResult = "{\"status\":-2,\"errormessage\":\"地理信息出错\"}";
            return strResult;
        }

        HttpPost httpRequest = new HttpPost(BAIDUHOST_STRING);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ak", "YOUR_BAIDU_AK"));
        // The location is sent as "latitude,longitude", for example "39.9,116.4".
        params.add(new BasicNameValuePair("location", locationRecord.latitude
                + "," + locationRecord.longitude));
        params.add(new BasicNameValuePair("output", "json"));
        params.add(new BasicNameValuePair("pois", pois));
        // bd09ll declares the input as Baidu's own lat/lng coordinate system.
        params.add(new BasicNameValuePair("coordtype", "bd09ll"));
        // 安全码：SHA1证书指纹与包名
        params.add(new BasicNameValuePair("mcode",
                "YOUR_BAIDU_MCODE"));
        HttpClientParams.setCookiePolicy(httpRequest.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        try {
            // 设置编码方式
            httpRequest
                    .setEntity(new UrlEncodedFormEntity(params,
                            "UTF-8"));
            // A new DefaultHttpClient is made for each request, so no connection or cookie state
            // carries over between calls.
            HttpResponse httpResponse =
                    new DefaultHttpClient().execute(httpRequest);
            // Only HTTP 200 returns the body. Any other status, or any exception caught below,
            // falls through to the status -1 JSON.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                strResult =
                        EntityUtils.toString(httpResponse.getEntity());
                Log.e(TAG, "strResult:" + strResult);
                return strResult;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both local error strings use a status and errormessage pair, so the listener can parse
        // every outcome the same way.
        strResult = "{\"status\":-1,\"errormessage\":\"请求错误\"}";
        return strResult;

    }

}
