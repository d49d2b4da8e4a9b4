/*
 * Drives Google Play Games sign-in for one activity and reports the outcome through a single
 * IAuthListener. init builds the default games sign-in options and must run before any other call.
 * signInSilently first reuses a cached account that already has the requested scopes, then tries a
 * silent sign-in, and launches the interactive sign-in intent only if that fails. The result of
 * that intent returns through handleActivityResult, which the activity must forward. It ends in
 * either onSuccess with the stored account or onFailed with a message.
 */
package com.sydarex.magic.card.battle.game.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SocialPlatformController {

    private Activity activity;
    /**
     * Holds the last account obtained by any path; Notify passes it to onSuccess.
     */
    private GoogleSignInAccount signedInAccount;
    GoogleSignInOptions signInOptions;
    private IAuthListener authListener;

    /**
     * Request code matched in handleActivityResult. It is also reused for the resolution started
     * on failure, so that result comes back through the same branch.
     */
    private static int RC_SIGN_IN = 100;
    public SocialPlatformController() {

    }

    public interface IAuthListener {
        void onSuccess(GoogleSignInAccount account);
        void onFailed(String info);
    }

    public void init(Activity activity) {
        this.activity = activity;
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
    }

    public void signInSilently() {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this.activity);
        // A cached account that has every requested scope is used as is, with no sign-in request.
        if (GoogleSignIn.hasPermissions(
                signInAccount,
                signInOptions.getScopeArray())) {
            signedInAccount = signInAccount;
            Notify(false, "");
        } else {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this.activity,
                    signInOptions);
            signInClient
                    .silentSignIn()
                    .addOnCompleteListener(
                            this.activity,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(Task<GoogleSignInAccount> task) {
                                    if (task.isSuccessful()) {
                                        signedInAccount = task.getResult();
                                        Notify(false, "");
                                    } else {
                                        // Falls back to the interactive flow, whose result arrives
                                        // through handleActivityResult instead of this listener.
                                        startSignInIntent();
                                    }
                                }
                            });
        }
    }

    public void setAuthListener(IAuthListener listener) {
        this.authListener = listener;
    }

    private void Notify(Boolean isError, String errorInfo) {
        // With no listener set, the outcome is dropped, but the account is still stored.
        if (this.authListener == null) return;
        if (!isError) {
            this.authListener.onSuccess(this.signedInAccount);
        } else {
            this.authListener.onFailed(errorInfo);
        }
    }

    public void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this.activity,
                signInOptions);
        Intent intent = signInClient.getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    public void onResume() {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(
                    data);
            if (result == null) {
                Notify(true, "Sign in error");
                return;
            }
            if (result.isSuccess()) {
                signedInAccount = result.getSignInAccount();
                Notify(false, "");
            } else {
                // Read before the resolution starts, so the failure reported below carries the
                // original status message.
                String message = result.getStatus().getStatusMessage();
                try {
                    // Offers the user a way to resolve the failure. Its result returns with
                    // RC_SIGN_IN, so the listener can get onFailed now and another callback later.
                    result.getStatus().startResolutionForResult(activity, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                // A missing or empty status message is replaced by the generic "Sign in error".
                if (message == null || message.isEmpty()) {
                    Notify(true, "Sign in error");
                } else {
                    Notify(true, message);
                }

            }
        }
    }
}
