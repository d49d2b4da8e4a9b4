/*
 * Sends one FeedbackData off the main thread and reports the outcome through
 * onFeedbackRequestListener.
 */
package com.sydarex.magic.card.battle.game.requests;

import android.os.AsyncTask;

import com.sydarex.magic.card.battle.game.BuildConfig;
import com.sydarex.magic.card.battle.game.FeedbackData;
import com.sydarex.magic.card.battle.game.applications.GameApplication;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the feedback as JSON to the URL given to execute(), with the game's saved cookie and its
 * CSRF token. The listener is called on the background thread: onComplete for a 2xx answer,
 * onFail for any other answer or an error.
 */
public class SendFeedbackRequest extends AsyncTask<String, Void, Void> {

    public interface onFeedbackRequestListener {
        void onComplete();
        void onFail(String message);
    }

    private onFeedbackRequestListener listener;
    private FeedbackData data;

    public SendFeedbackRequest(onFeedbackRequestListener listener, FeedbackData data) {
        this.listener = listener;
        this.data = data;
    }

    @Override
    protected Void doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first URL passed to execute() is used. An empty call throws inside the try
            // and ends in onFail.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The cookie and the CSRF token are read from GameApplication when the request runs,
            // not when the task is built.
            connection.setRequestProperty("Cookie", GameApplication.getInstance().getSavedCookie());
            String csrfToken = GameApplication.getInstance().getCsrfToken();
            // The token header is left off while no token is stored.
            if (csrfToken != null) {
                connection.setRequestProperty("X-CSRFToken", csrfToken);
            }
            connection.setRequestProperty("Referer", BuildConfig.REFERER);
            OutputStream out = connection.getOutputStream();
            // Gson writes the object's fields as JSON, encoded as UTF-8 to match the declared
            // charset.
            out.write(new Gson().toJson(data).getBytes("UTF-8"));
            out.close();
            // Waits for the answer. Example: 201 gives onComplete, and 404 gives onFail with "HTTP
            // 404".
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                listener.onComplete();
            } else {
                listener.onFail("HTTP " + code);
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null", so onFail is never passed
            // null.
            listener.onFail(String.valueOf(e.getMessage()));
        } finally {
            // Runs after either outcome, so the connection is released even after the listener has
            // been called.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
