/*
 * Splash screen with a progress bar that the host updates through setProgress. It also shows a
 * fading hint when the activity preference "isHint" is true or absent. setProgress must not be
 * called before onCreateView has bound the bar.
 */
package com.sydarex.magic.card.battle.game.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sydarex.magic.card.battle.game.R;

public class SplashScreenFragment extends Fragment {

    private ProgressBar progressBar;
    private View hint;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.splash_screen, container, false);
        progressBar = v.findViewById(R.id.progress_bar);

        hint = v.findViewById(R.id.hint);
        Boolean isFirstOpen = this.getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("isHint", true);
        if (isFirstOpen) {
            hint.setVisibility(View.VISIBLE);
            // Starts fully visible and fades to transparent after a 3-second delay; the view stays
            // VISIBLE, just fully transparent.
            hint.animate().alpha(0f).setStartDelay(3000).start();
        } else {
            hint.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed entry before calling super, so the saved state always contains at least one
        // key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
