/*
 * Settings dialog that edits music volume, effects volume and language for the running game.
 * Volumes apply live: every seek bar move calls the listener with the progress divided by 100, so
 * 0–100 becomes 0.0–1.0. The values current at opening are copied into lastSettings. OK reports a
 * language change only if it differs from that copy, while Cancel, back and an outside tap send
 * the copied volumes back to undo live changes. setOnSettingsListener must be called before the
 * dialog is shown.
 */
package com.sydarex.magic.card.battle.game.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sydarex.magic.card.battle.game.R;
import com.sydarex.magic.card.battle.game.SettingsData;
import com.sydarex.magic.card.battle.game.helpers.Game;
import com.sydarex.magic.card.battle.game.helpers.Helper;

public class SettingsDialogFragment
        extends DialogFragment
        implements DialogInterface.OnClickListener {
    public interface onSettingsListener {
        void onMusicChanged(float volume);
        void onFxChanged(float volume);
        void onLanguageChanged(String lang);
    }

    private TextView userIdText;
    private View deButton;
    private View enButton;
    private View frButton;
    /**
     * Language chosen in the dialog; it starts as the saved language and is reported only on OK.
     */
    private String selectedLanguage;
    private SeekBar fxBar;
    private SeekBar musicBar;

    private onSettingsListener settingsListener;
    /**
     * Copied field by field from Game.settings(), so the values to restore stay fixed while the
     * dialog is open.
     */
    private SettingsData lastSettings;
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.deButton:
                    selectLanguage("de");
                    break;
                case R.id.enButton:
                    selectLanguage("en");
                    break;
                case R.id.frButton:
                    selectLanguage("fr");
                    break;
            }
        }
    };

    private void selectLanguage(String newLanguage) {
        selectedLanguage = newLanguage;
        // The selected language button is fully opaque and the others are dimmed to 0.6; an
        // unknown code dims all three.
        deButton.setAlpha(newLanguage.equals("de") ? 1.0f : 0.6f);
        enButton.setAlpha(newLanguage.equals("en") ? 1.0f : 0.6f);
        frButton.setAlpha(newLanguage.equals("fr") ? 1.0f : 0.6f);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.musicSeekBar:
                    // Fires for programmatic changes too, because fromUser is not checked. The
                    // setProgress calls in onCreateDialog can therefore send the saved volumes to
                    // the listener while the dialog is built, e.g. progress 75 gives 0.75.
                    settingsListener.onMusicChanged(progress / 100.0f);
                    break;
                case R.id.fxSeekBar:
                    settingsListener.onFxChanged(progress / 100.0f);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Settings");
        View rootLayout = LayoutInflater.from(getContext()).inflate(R.layout.settings_layout, null);
        builder.setView(rootLayout);

        deButton = rootLayout.findViewById(R.id.deButton);
        enButton = rootLayout.findViewById(R.id.enButton);
        frButton = rootLayout.findViewById(R.id.frButton);
        userIdText = rootLayout.findViewById(R.id.userIdText);
        fxBar = rootLayout.findViewById(R.id.fxSeekBar);
        musicBar = rootLayout.findViewById(R.id.musicSeekBar);

        deButton.setOnClickListener(languageClickListener);
        enButton.setOnClickListener(languageClickListener);
        frButton.setOnClickListener(languageClickListener);

        musicBar.setOnSeekBarChangeListener(seekBarListener);
        fxBar.setOnSeekBarChangeListener(seekBarListener);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Compares against the language at opening, so picking the same language again
                // sends nothing.
                if (!lastSettings.lang.equals(selectedLanguage)) {
                    settingsListener.onLanguageChanged(selectedLanguage);
                }
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores the volumes copied at opening, undoing live seek bar changes.
                settingsListener.onFxChanged(lastSettings.sound.fx);
                settingsListener.onMusicChanged(lastSettings.sound.music);
                dialog.dismiss();
            }
        });
        // Taken each time the dialog is built, so every opening starts from the current game
        // settings.
        lastSettings = new SettingsData();
        lastSettings.sound = new SettingsData.SoundsData();
        lastSettings.lang = Game.settings().lang;
        lastSettings.sound.music = Game.settings().sound.music;
        lastSettings.sound.fx = Game.settings().sound.fx;

        // Volumes are 0.0–1.0 floats; scaling by 100 and truncating maps 0.755 to 75.
        fxBar.setProgress((int)(lastSettings.sound.fx * 100.0f));
        musicBar.setProgress((int)(lastSettings.sound.music * 100.0f));
        selectLanguage(lastSettings.lang);
        // This value is shown if the package lookup fails.
        String versionName = "-1";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        userIdText.setText("User id: " + Game.settings().userId + "; Version: " + versionName);
        userIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Copies the whole label, e.g. "User id: 42; Version: 1.0", and not just the
                    // id; any failure is ignored.
                    Helper.setClipboard(getContext(), userIdText.getText().toString());
                }catch (Exception ignored){
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        // Outside taps cancel the dialog, which runs onCancel and restores the volumes.
        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }

    public void setOnSettingsListener(onSettingsListener listener) {
        settingsListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Back press and outside tap restore volumes, just like Cancel. The DialogFragment sets itself
     * as the dialog's cancel listener, so they arrive here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        settingsListener.onFxChanged(lastSettings.sound.fx);
        settingsListener.onMusicChanged(lastSettings.sound.music);
        super.onCancel(dialog);
    }
}
