/*
 * Full-screen dialog that shows one URL in a JavaScript-enabled WebView. newInstance puts the URL
 * in the fragment arguments so it survives re-creation. The back button walks the WebView history
 * first, closes the dialog only when there is nothing to go back to, and then requests sensor
 * landscape on the host activity. Cancelling forwards to the dismiss listener given by the caller,
 * so that listener must be set before the dialog is shown.
 */
package com.sydarex.magic.card.battle.game.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydarex.magic.card.battle.game.JSInterface;
import com.sydarex.magic.card.battle.game.R;
import com.sydarex.magic.card.battle.game.helpers.Helper;

public class CustomWebViewFragment extends DialogFragment {

    /**
     * Use this instead of the constructor; onCreateView reads "url" back from the arguments.
     */
    public static CustomWebViewFragment newInstance(String url) {
        CustomWebViewFragment fragment = new CustomWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    private WebView webView;
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back navigates within the page history before it closes anything.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                    // Runs after the dialog closes so the host goes back to landscape; the
                    // fragment must still be attached here.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        };
        // A window feature must be requested before content is set, so it is done while the dialog
        // is built instead of in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called only on cancellation (back with no history, or an outside touch); a plain
        // dismiss() does not reach this listener.
        this.dismissListener.onDismiss(dialog);
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_window, container, false);
        Bundle args = getArguments();
        String url = args.getString("url");

        webView = view.findViewById(R.id.webview);
        // Settings are applied before loadUrl, so the first page already runs with JavaScript and
        // the chosen scale.
        initWebView();

        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window to the whole screen over a transparent background. This
            // is done in onStart because the window exists by then.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private JSInterface.JSInterfaceListener listener;

    public void setJSListener(JSInterface.JSInterfaceListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener l) {
        dismissListener = l;
    }

    /**
     * Init web view
     */
    public void initWebView() {
        webView.setFocusableInTouchMode(true);
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        setScale();
        webView.setScrollX(0);
        webView.setScrollY(0);
        webView.setScrollbarFadingEnabled(true);
        webView.setHorizontalFadingEdgeEnabled(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient( new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void setScale(){
        Helper.setScaleByWebView(getActivity(), webView);
    }

    public void sendMessage(String name, String val) {
        if (webView == null) return;
    }

}
