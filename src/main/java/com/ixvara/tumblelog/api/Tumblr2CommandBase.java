/*
 * Base for commands run through the Tumblr2 client. execute calls _executeInt, which first fails
 * fast if a global need-auth flag is set. It then calls prepareExecution once and tries the
 * subclass's executeInt up to three times when a SocketException occurs. A response status of 401
 * in meta sets the global flag and throws. Back in execute, the meta status and message become the
 * result's status line, and the response body is parsed only if the status equals getOkResultCode
 * and a body is expected and present. IOExceptions pass through unchanged, and every other failure
 * is wrapped in TumblrParseException.
 */
package com.ixvara.tumblelog.api;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.parser.TumblrParseException;
import com.ixvara.tumblelog.api2.DefaultTumblrOAuthConsumer;
import com.ixvara.tumblelog.utils.SntpClient;

import java.io.IOException;
import java.net.SocketException;

import net.mellemex.tumblr.Tumblr2;

import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicStatusLine;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Tumblr2CommandBase<R extends TumblrResultBase> implements ITumblrCommand<R> {
    private Tumblr2 _tumblr2;

    public Tumblr2CommandBase(Credentials credentials) {
        _tumblr2 = new Tumblr2(credentials);
    }

    @Override
    public R execute() throws IOException, TumblrParseException {
        try {
            JSONObject jsonResult = _executeInt(_tumblr2);
            R result = createResultInstance();
            // A reply with no meta object throws JSONException here, which comes out as
            // TumblrParseException.
            JSONObject metaJSON = jsonResult.getJSONObject("meta");
            int resultCode = metaJSON.getInt("status");
            String resultMsg = metaJSON.getString("msg");
            MyLogger.d("Tumblr2 command result, status:" + resultCode + " msg:" + resultMsg);

            ProtocolVersion version = new ProtocolVersion("tumblr", 2, 0);
            BasicStatusLine status = new BasicStatusLine(version, resultCode, resultMsg);
            result.setResponseStatus(status);
            // Subclasses decide through isResultInArray whether "response" is read as an array or
            // an object. The array overload does nothing by default.
            if (resultCode == getOkResultCode() && isHaveResponseBody() && jsonResult.has("response")) {
                if (isResultInArray()) {
                    parseResult(result, jsonResult.getJSONArray("response"));
                } else {
                    parseResult(result, jsonResult.getJSONObject("response"));
                }
            }
            return result;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new TumblrParseException(e);
        }
    }

    protected abstract R createResultInstance();

    protected void prepareExecution(Tumblr2 tumblr2) {}

    protected void parseResult(R result, JSONArray jsonResultArray) throws Exception {}

    protected abstract void parseResult(R result, JSONObject jsonResult) throws Exception;

    protected abstract JSONObject  executeInt(Tumblr2 tumblr2) throws Exception;

    protected int getOkResultCode() {
        return 200;
    }

    protected boolean isResultInArray() {
        return false;
    }

    protected boolean isHaveResponseBody() {
        return true;
    }

    private JSONObject _executeInt(Tumblr2 tumblr2) throws Exception {
        // Once any command has seen a 401, every later command fails here without a request while
        // the flag stays set.
        if (Tumblr2.mNeedAuthFlag) {
            throw new Tumblr2.TumblrAuthIOException("Unauthorized", 401);
        }

        // The counter goes 3 to 2 to 1 to 0 on socket failures, so executeInt runs at most three
        // times and the third failure is rethrown. prepareExecution runs once, before the loop,
        // not before each attempt.
        int numAttempt = 3;
        prepareExecution(tumblr2);
        do {
            try {
                JSONObject result = executeInt(tumblr2);
                // handler 401 status
                if (result.has("meta") && result.getJSONObject("meta").getInt("status") == 401) {
                    throw new Tumblr2.TumblrAuthIOException("Unauthorized", 401);
                }
                return result;
            } catch (Tumblr2.TumblrAuthIOException authException) {
                Tumblr2.mNeedAuthFlag = true;
                throw authException;
            } catch (SocketException e) {
                MyLogger.w("Can't execute tumblr2 command", e);
                numAttempt--;
                if (numAttempt <= 0) {
                    throw e;
                }
            }
        } while (true);
    }

    private boolean process401Status(Tumblr2 tumblr2) {
        long time = getCurrentNetTimestamp();

        long localTimestamp = System.currentTimeMillis();

        if (time == 0) {
            return false;
        } else {
            MyLogger.d("ntp time is " + time);
            MyLogger.d("local time is " + localTimestamp);

            long timeOffset = Math.abs(time - localTimestamp);

            MyLogger.d("local time offset: " + timeOffset);

            // correct the OAuth time only when the offset is at least one minute
            if (timeOffset >= 60 *1000) {
                DefaultTumblrOAuthConsumer._localTimeDiff.set(time - localTimestamp);
            }
            else {
                DefaultTumblrOAuthConsumer._localTimeDiff.set(0);
            }
        }
        return true;
    }


    private long getCurrentNetTimestamp() {
        SntpClient client = new SntpClient();
        MyLogger.d("Try get current time from internet");
        if (client.requestTime("0.us.pool.ntp.org", 10000)) {
            return client.getNtpTime();
        }
        MyLogger.d("Can't get time from internet");
        return 0;
    }
}
