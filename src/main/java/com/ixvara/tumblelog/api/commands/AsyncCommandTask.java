/*
 * Runs a Tumblr command on the AsyncTask worker thread and routes the outcome back on the UI
 * thread. doInBackground creates and executes the command between two overridable hooks, and on
 * failure records which kind it was in a flag. onPostExecute then calls onResult for a non-null
 * result, or otherwise each error callback whose flag is set.
 */
package com.ixvara.tumblelog.api.commands;

import android.os.AsyncTask;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.parser.TumblrParseException;

import java.io.IOException;

import net.mellemex.tumblr.Tumblr2;

public abstract class AsyncCommandTask<P, R extends TumblrResultBase> extends AsyncTask<P, Void, R> {

    /**
     * These flags are written in doInBackground and read in onPostExecute.
     */
    private String _networkErrorText = null;
    private boolean _networkError = false;
    private boolean _parseError = false;
    private boolean _authError = false;

    protected abstract ITumblrCommand<R> createCommand(P...param);
    protected abstract void onResult(R result);

    @Override
    protected R doInBackground(P... params) {
        ITumblrCommand<R> cmd = null;
        try {
            // Runs on the worker thread, before the command is created.
            onPreExecuteCommand();

            cmd = createCommand(params);
            R result =  cmd.execute();

            // Also runs on the worker thread, and an IOException from it is reported like a
            // network error.
            onPostExecuteCommand(result);
            return result;

        } catch (Tumblr2.TumblrAuthIOException  e){
            MyLogger.e("tumblr2 io error: " + cmd.getClass().getName(), e);
            _authError = true;
        } catch (IOException  e){
            MyLogger.e("io error: " + cmd.getClass().getName(), e);
            // Keeps the exception message so the UI can show it, e.g. "Tumblr server not
            // available" from TumblrCommandBase.
            _networkErrorText = e.getMessage();
            _networkError = true;
        } catch (TumblrParseException e) {
            MyLogger.e("command error: " + cmd.getClass().getName(), e);
            _parseError = true;
        }
        return null;
    }

    protected void onPreExecuteCommand() {}

    protected void onPostExecuteCommand(R result) throws IOException {

    }


    @Override
    protected void onPostExecute(R result) {
        super.onPostExecute(result);

        // If a command returns null without throwing, no flag is set, so neither onResult nor any
        // error callback runs.
        if (result == null){
            if (_networkError){
                onNetworkError(_networkErrorText);
            }

            if (_parseError){
                onResponeParseError();
            }

            if (_authError){
                onAuthError();
            }
        } else {
            onResult(result);
        }
    }

    protected void onAuthError() {}

    protected void onNetworkError(String message){}

    protected void onResponeParseError() {}
}
