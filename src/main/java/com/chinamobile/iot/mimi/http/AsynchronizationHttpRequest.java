/*
 * Sends HTTP POST requests through the HttpUtils helpers and reports each outcome to an
 * IHttpCallBack. The outcome is either success with the response body decoded as UTF-8, or fail
 * with a JSON error object built from CLIENTERROR_STRING. Each public method builds one kind of
 * body (form parameters, JSON text, raw bytes or a multipart file) and logs the URL. It then hands
 * HttpUtils an anonymous AsyncHttpResponseHandler, and that handler maps the result: status 200 in
 * onSuccess becomes success, while any other status and every onFailure become fail. The overloads
 * without the boolean call the full form with false, and the class shares only static constants
 * between calls.
 */
package com.chinamobile.iot.mimi.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Holds no instance fields, so one object can issue any number of requests; each call creates its
 * own handler, which captures only the callback passed to that call.
 */
public class AsynchronizationHttpRequest {

    /**
     * Template for every fail message. String.format puts the message into errorMsg, so the caller
     * can parse the same keys whatever went wrong. The message is inserted as is, so text that may
     * hold quotes, backslashes or line breaks has to go through escape first, as the branches that
     * embed a server body do.
     */
    private static final String CLIENTERROR_STRING = "{\"returnCode\":\"0x99999\",\"serviceName\":\"clent_error\",\"result\":\"\",\"errorMsg\":\"%s\"}";
    /**
     * Same shape as CLIENTERROR_STRING, except that returnCode is written as a JSON number instead
     * of a JSON string, so a parser reading it must accept both types.
     */
    private static final String WIFIRROR_STRING = "{\"returnCode\":999998,\"serviceName\":\"clent_error\",\"result\":\"\",\"errorMsg\":\"%s\"}";
    /**
     * Only exactly 200 counts as success. A status such as 204 that still arrives in onSuccess is
     * turned into a fail message with the status appended.
     */
    private static final int SUCCESS_CODE_INT = 200;

    /**
     * The fully qualified class name, used both as the log tag and as the prefix of every errorMsg
     * text.
     */
    private static final String TAG = AsynchronizationHttpRequest.class.getName();

    /**
     * Escapes text for the errorMsg string of CLIENTERROR_STRING, so that a server body holding
     * quotes or line breaks still gives a valid JSON message.
     */
    private static String escape(String text) {
        // quote returns the text inside double quotes with special characters escaped; for the
        // text a"b it returns "a\"b" with the outer quotes included.
        String quoted = JSONObject.quote(text);
        // Drops the first and last character, which are the two quotes that quote always adds, so
        // the a"b example ends as a\"b and can sit inside the template's own quotes.
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Form-parameter request with the boolean set to false.
     */
    public void excute(final Context context, String action, HashMap<String, String> paramsMap,
                       final IHttpCallBack httpCallBack) {
        excute(context, action, paramsMap, httpCallBack, false);
    }

    /**
     * Posts paramsMap as form fields. Unlike the String overloads it has no outer try, so anything
     * thrown while building the params or by asyncHttpsPost reaches the caller instead of fail.
     */
    public void excute(final Context context, String action, HashMap<String, String> paramsMap,
                       final IHttpCallBack httpCallBack, final boolean isNeedJudgeWifiFlag) {
        // Each map entry becomes one key/value request parameter; the map's iteration order
        // decides the field order.
        RequestParams params = new RequestParams(paramsMap);
        Log.e(TAG, "http request url:" + action);
        // The handler below is the only place where the callback is invoked for this overload;
        // this method itself never calls it.
        HttpUtils.asyncHttpsPost(action, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (httpCallBack != null) {
                        // onSuccess can still carry a status other than 200, so the exact check
                        // decides between success and fail.
                        if (statusCode == SUCCESS_CODE_INT) {
                            // The body is handed over as the full decoded text; parsing it is left
                            // to the callback.
                            httpCallBack.success(new String(responseBody, "UTF-8"));
                        } else {
                            // For status 204 the errorMsg reads
                            // "com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest error
                            // from : Request Error ,statusCode:204"; the text has no quotes, so it
                            // is not escaped.
                            httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from : Request Error ,statusCode:" + statusCode));
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run in practice.
                    httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (httpCallBack != null) {
                    // A failure with no body to show gets a fixed message, which keeps the decode
                    // below from running on null.
                    if (responseBody == null) {
                        httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " responseBody is Null"));
                        // Returning here keeps the body-null case from also reaching the escaped
                        // message below.
                        return;
                    }
                    try {
                        // The whole message, including the server body and the exception text,
                        // goes through escape. For a body {"a":1} the errorMsg holds Http
                        // Error:{\"a\":1} followed by two spaces and the error message, which
                        // keeps the result valid JSON.
                        httpCallBack.fail(String.format(CLIENTERROR_STRING, escape(TAG + " Http Error:" + new String(responseBody, "UTF-8") + "  error message:" + error.getLocalizedMessage())));
                    } catch (UnsupportedEncodingException e) {
                        httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                    }
                }
            }

            @Override
            public void onFinish() {
                // Only defers to the library's default; no cleanup is tied to this request.
                super.onFinish();
            }
        });
    }

    /**
     * JSON-body request with the boolean set to false.
     */
    public void excute(final Context context, String action, String paramsString,
                       final IHttpCallBack httpCallBack) {
        excute(context, action, paramsString, httpCallBack, false);
    }

    /**
     * JSON-body request through syncHttpsPost, with the boolean set to false.
     */
    public void excuteSync(final Context context, String action, String paramsString,
                           final IHttpCallBack httpCallBack) {
        excuteSync(context, action, paramsString, httpCallBack, false);
    }

    /**
     * Same body and response mapping as the five-argument excute for JSON text; the only
     * difference is that the request goes through HttpUtils.syncHttpsPost.
     */
    public void excuteSync(final Context context, String action, String paramsString,
                           final IHttpCallBack httpCallBack, final boolean isNeedJudgeWifiFlag) {
        Log.e(TAG, "http request url:" + action);
        try {
            // The JSON text is encoded as UTF-8 bytes; the content type application/json is passed
            // on separately to the HttpUtils call.
            StringEntity stringEntity = new StringEntity(paramsString, "UTF-8");
            HttpUtils.syncHttpsPost(context, action, stringEntity, "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // The body is decoded once just for the log. If that throws, fail
                                // is called and control still moves on to the block below, which
                                // decodes the body again.
                                Log.e(TAG, "responseBody:" + new String(responseBody, "UTF-8"));
                            } catch (Exception e) {
                                httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from :Exception:" + e.getLocalizedMessage()));
                            }
                            if (httpCallBack != null) {
                                try {
                                    // Same exact-200 rule as the other handlers; the outcome does
                                    // not depend on the earlier log step.
                                    if (statusCode == SUCCESS_CODE_INT) {
                                        httpCallBack.success(new String(responseBody,
                                                "UTF-8"));
                                    } else {
                                        httpCallBack.fail(String.format(
                                                CLIENTERROR_STRING,
                                                TAG
                                                        + " error from : Request Error ,statusCode:"
                                                        + statusCode));
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    httpCallBack
                                            .fail(String
                                                    .format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // A missing body gets the fixed message and skips both the log line
                            // and the escaped message in the else branch.
                            if (responseBody == null) {
                                httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " responseBody is Null"));
                            } else {
                                try {
                                    // Logs the raw error body before the fail message is built, so
                                    // the unescaped server text can be compared with what the
                                    // callback receives.
                                    Log.e(TAG, "fail responseBody:" + new String(responseBody, "UTF-8"));
                                } catch (Exception e) {
                                    httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from :Exception:" + e.getLocalizedMessage()));
                                }
                                if (httpCallBack != null) {
                                    try {
                                        // Escaped for the same reason as in the form-parameter
                                        // handler: the server body is arbitrary text placed inside
                                        // a JSON string.
                                        httpCallBack.fail(String.format(CLIENTERROR_STRING, escape(TAG + " Http Error:" + new String(responseBody, "UTF-8") + "  error message:" + error.getLocalizedMessage())));
                                    } catch (UnsupportedEncodingException e) {
                                        httpCallBack.fail(String
                                                .format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        } catch (Exception e) {
            // Reached when StringEntity or syncHttpsPost throws before any handler method runs;
            // fail is then called directly within this call.
            httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from :Exception:" + e.getLocalizedMessage()));
        }

    }

    /**
     * Posts paramsString as a UTF-8 JSON body through HttpUtils.asyncHttpsPost. It uses the same
     * handler logic as excuteSync: log the body, map exactly 200 to success, and turn everything
     * else into an escaped or fixed fail message.
     */
    public void excute(final Context context, String action, String paramsString,
                       final IHttpCallBack httpCallBack, final boolean isNeedJudgeWifiFlag) {
        Log.e(TAG, "http request url:" + action);
        try {
            // A failure building the entity lands in the outer catch and becomes a fail message,
            // not a thrown exception.
            StringEntity stringEntity = new StringEntity(paramsString, "UTF-8");
            HttpUtils.asyncHttpsPost(context, action, stringEntity, "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // Logging comes before the null check on the callback, so the body
                                // is logged even when no callback was given.
                                Log.e(TAG, "responseBody:" + new String(responseBody, "UTF-8"));
                            } catch (Exception e) {
                                httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from :Exception:" + e.getLocalizedMessage()));
                            }
                            if (httpCallBack != null) {
                                try {
                                    // Statuses in onSuccess other than 200 are reported as
                                    // failures; the numeric status is the only detail the caller
                                    // gets for them.
                                    if (statusCode == SUCCESS_CODE_INT) {
                                        httpCallBack.success(new String(responseBody,
                                                "UTF-8"));
                                    } else {
                                        httpCallBack.fail(String.format(
                                                CLIENTERROR_STRING,
                                                TAG
                                                        + " error from : Request Error ,statusCode:"
                                                        + statusCode));
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    httpCallBack
                                            .fail(String
                                                    .format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // The no-body case is handled first, so the decoding and escaping in
                            // the else branch only ever see a non-null array.
                            if (responseBody == null) {
                                httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " responseBody is Null"));
                            } else {
                                try {
                                    Log.e(TAG, "fail responseBody:" + new String(responseBody, "UTF-8"));
                                } catch (Exception e) {
                                    httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from :Exception:" + e.getLocalizedMessage()));
                                }
                                if (httpCallBack != null) {
                                    try {
                                        // The server body and the exception text are joined with
                                        // two spaces and escaped as one string before they go into
                                        // errorMsg.
                                        httpCallBack.fail(String.format(CLIENTERROR_STRING, escape(TAG + " Http Error:" + new String(responseBody, "UTF-8") + "  error message:" + error.getLocalizedMessage())));
                                    } catch (UnsupportedEncodingException e) {
                                        httpCallBack.fail(String
                                                .format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        } catch (Exception e) {
            // Gathers any exception thrown while the request is being set up into a single fail
            // message carrying its localized text.
            httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from :Exception:" + e.getLocalizedMessage()));
        }
    }


    /**
     * Raw-byte request with the boolean set to false.
     */
    public void excuteByte(final Context context, String url, String action, byte[] byteArray,
                           final IHttpCallBack httpCallBack) {
        excuteByte(context, url, action, byteArray, httpCallBack, false);
    }

    /**
     * Posts byteArray unchanged to url as application/octet-stream through HttpUtils.asyncPost;
     * the URL that is logged and posted is url.
     */
    public void excuteByte(final Context context, String url, String action, byte[] byteArray,
                           final IHttpCallBack httpCallBack, final boolean isNeedJudgeWifiFlag) {
        try {
            Log.e(TAG, "http request url:" + url);
            // The entity's content length is the array length, so an empty array sends an empty
            // body; a failure building the entity goes to the outer catch.
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(byteArray);
            HttpUtils.asyncPost(context, url, byteArrayEntity, "application/octet-stream",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // Here a decode failure in the log step only prints a stack trace
                                // and does not call fail, unlike the JSON handlers.
                                Log.e(TAG, "responseBody:" + new String(responseBody, "UTF-8"));
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            if (httpCallBack != null) {
                                try {
                                    if (statusCode == SUCCESS_CODE_INT) {
                                        httpCallBack.success(new String(responseBody,
                                                "UTF-8"));
                                    } else {
                                        httpCallBack.fail(String.format(
                                                CLIENTERROR_STRING,
                                                TAG
                                                        + " error from : Request Error ,statusCode:"
                                                        + statusCode));
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    httpCallBack
                                            .fail(String
                                                    .format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // The callback null check sits inside the no-body branch as well, so a
                            // missing body with no callback just returns.
                            if (responseBody == null) {
                                if (httpCallBack != null) {
                                    httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " responseBody is Null"));
                                }
                                return;
                            }
                            try {
                                // Passing error as the third argument makes the log include that
                                // throwable's stack trace next to the decoded body.
                                Log.e(
                                        TAG,
                                        "responseBody error:"
                                                + new String(responseBody, "UTF-8"), error);
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            if (httpCallBack != null) {
                                try {
                                    // The same escaped layout as the other failure handlers, so
                                    // callers can parse every fail message in the same way.
                                    httpCallBack.fail(String.format(CLIENTERROR_STRING, escape(TAG + " Http Error:" + new String(responseBody, "UTF-8") + "  error message:" + error.getLocalizedMessage())));
                                } catch (UnsupportedEncodingException e) {
                                    httpCallBack.fail(String
                                            .format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown while building the entity or while calling asyncPost, and
            // reports them through fail.
            httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from :Exception:" + e.getLocalizedMessage()));
        }
    }

    public void excuteFile(final Context context, String url, String action, File file,
                           final IHttpCallBack httpCallBack) {
        // File upload with the boolean set to false.
        excuteFile(context, url, action, file, httpCallBack, false);
    }

    public void excuteSynFile(final Context context, String url, String action, File file,
                              final IHttpCallBack httpCallBack) {
        // File upload through syncPost, with the boolean set to false.
        excuteSynFile(context, url, action, file, httpCallBack, false);
    }

    /**
     * Uploads file as a multipart part named "file" through HttpUtils.syncPost. The response
     * mapping matches excuteByte: the no-body case returns early, a decode error in the log step
     * only prints a stack trace, and exactly 200 means success.
     */
    public void excuteSynFile(final Context context, String url, String action, File file,
                              final IHttpCallBack httpCallBack, final boolean isNeedJudgeWifiFlag) {
        try {
            Log.e(TAG, "http request url:" + url);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addPart("file", new FileBody(file)).build();

            RequestParams params = new RequestParams();
            // The part's file name comes from the current time in milliseconds plus ".jpg", for
            // example 1234567890123.jpg, whatever the real file type is. The content type is fixed
            // to application/octet-stream. If the file does not exist, put throws and the outer
            // catch reports it.
            params.put("file", file, "application/octet-stream", System.currentTimeMillis()
                    + ".jpg");

            // The multipart data sent is taken from params; the request goes to url.
            HttpUtils.syncPost(url, params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // The decoded body is logged before the status check, so non-200
                                // replies that arrive in onSuccess are still visible in the log.
                                Log.e(TAG, "responseBody:" + new String(responseBody, "UTF-8"));
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            if (httpCallBack != null) {
                                try {
                                    if (statusCode == SUCCESS_CODE_INT) {
                                        httpCallBack.success(new String(responseBody,
                                                "UTF-8"));
                                    } else {
                                        httpCallBack.fail(String.format(
                                                CLIENTERROR_STRING,
                                                TAG
                                                        + " error from : Request Error ,statusCode:"
                                                        + statusCode));
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    httpCallBack
                                            .fail(String
                                                    .format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // With no response body there is nothing to escape or log, so a fixed
                            // message is sent and the handler stops.
                            if (responseBody == null) {
                                if (httpCallBack != null) {
                                    httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " responseBody is Null"));
                                }
                                return;
                            }
                            try {
                                Log.e(
                                        TAG,
                                        "responseBody error:"
                                                + new String(responseBody, "UTF-8"), error);
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            if (httpCallBack != null) {
                                try {
                                    httpCallBack.fail(String.format(CLIENTERROR_STRING, escape(TAG + " Http Error:" + new String(responseBody, "UTF-8") + "  error message:" + error.getLocalizedMessage())));
                                } catch (UnsupportedEncodingException e) {
                                    httpCallBack.fail(String
                                            .format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        } catch (Exception e) {
            // Logs the exception with its stack trace first, because fail only receives the
            // localized message text.
            Log.e(TAG, "", e);
            httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from :Exception:" + e.getLocalizedMessage()));
        }
    }

    /**
     * Same multipart upload as excuteSynFile, but sent through HttpUtils.asyncPost.
     */
    public void excuteFile(final Context context, String url, String action, File file,
                           final IHttpCallBack httpCallBack, final boolean isNeedJudgeWifiFlag) {
        try {
            Log.e(TAG, "http request url:" + url);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addPart("file", new FileBody(file)).build();

            RequestParams params = new RequestParams();
            // Each upload gets a time-based name, so two uploads in the same millisecond would
            // carry the same part file name.
            params.put("file", file, "application/octet-stream", System.currentTimeMillis()
                    + ".jpg");

            // The response mapping in this handler matches excuteSynFile line for line; only the
            // HttpUtils method differs.
            HttpUtils.asyncPost(url, params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                Log.e(TAG, "responseBody:" + new String(responseBody, "UTF-8"));
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            if (httpCallBack != null) {
                                try {
                                    // Exactly 200 means success; any other status in onSuccess
                                    // becomes a fail message carrying that status code.
                                    if (statusCode == SUCCESS_CODE_INT) {
                                        httpCallBack.success(new String(responseBody,
                                                "UTF-8"));
                                    } else {
                                        httpCallBack.fail(String.format(
                                                CLIENTERROR_STRING,
                                                TAG
                                                        + " error from : Request Error ,statusCode:"
                                                        + statusCode));
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    httpCallBack
                                            .fail(String
                                                    .format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            if (responseBody == null) {
                                if (httpCallBack != null) {
                                    httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " responseBody is Null"));
                                }
                                return;
                            }
                            try {
                                Log.e(
                                        TAG,
                                        "responseBody error:"
                                                + new String(responseBody, "UTF-8"), error);
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            if (httpCallBack != null) {
                                try {
                                    // Server text is escaped before it is placed into errorMsg, so
                                    // quotes or line breaks in an error page do not break the
                                    // JSON.
                                    httpCallBack.fail(String.format(CLIENTERROR_STRING, escape(TAG + " Http Error:" + new String(responseBody, "UTF-8") + "  error message:" + error.getLocalizedMessage())));
                                } catch (UnsupportedEncodingException e) {
                                    httpCallBack.fail(String
                                            .format(CLIENTERROR_STRING, TAG + " error from : UnsupportedEncodingException:" + e.getLocalizedMessage()));
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "", e);
            // This fail message carries only the exception's localized text; the stack trace was
            // logged just above.
            httpCallBack.fail(String.format(CLIENTERROR_STRING, TAG + " error from :Exception:" + e.getLocalizedMessage()));
        }
    }


    /**
     * Callback contract used by every request method. It receives either success with the UTF-8
     * body of a status-200 reply, or fail with a JSON string shaped like CLIENTERROR_STRING, whose
     * errorMsg describes the status, the server body or the exception.
     */
    public interface IHttpCallBack {
        /**
         * Receives the complete response body decoded as UTF-8, with no parsing applied.
         */
        public void success(String message);

        /**
         * Receives a JSON object string whose errorMsg explains the failure; its returnCode is the
         * same in every message these handlers produce.
         */
        public void fail(String message);
    }

}
