/*
 * Shows the app's settings screen: six on/off rows, each backed by a boolean setting stored
 * through AppUtils, a speech-speed slider that is enabled only for premium accounts, and links out
 * to the store, sharing, email feedback and social pages. onCreate looks up every view, attaches
 * click listeners and sets up the slider by account state. It then calls loadSwitches last, so
 * each Switch shows its stored flag before the user touches it. Two listener paths write the same
 * setting key: tapping a row flips its Switch through toggleSwitch, while tapping the Switch
 * itself only stores the state the Switch has already taken, through saveSwitchState.
 */
package com.torvodex.translate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.torvodex.translate.dialog.ClearHistoryDialog;
import com.torvodex.translate.pro.R;

public class SettingsActivity extends AppCompatActivity {


    final int pageSize = 7;
    final int requestCode = 10001;
    public final String clearHistoryDialogTag = "ClearHistoryDialog";
    final String premiumKey = "premium_account";
    final String notPremDialogTag = "NotPremDialog";
    public final String rateDialogTag = "RateDialog";
    final String stateProDialogTag = "StateProDialog";
    public final String stateRateDialogTag = "StateRateDialog";
    RelativeLayout clearTextLayout;
    RelativeLayout autocorrectionLayout;
    RelativeLayout historyLayout;
    RelativeLayout translitLayout;
    Switch clearTextSwitch;
    Switch autocorrectionSwitch;
    Switch historySwitch;
    LinearLayout infoLayout;
    LinearLayout ttsLayout;
    TextView ttsNoText;
    RelativeLayout autoTransLayout;
    RelativeLayout barLayout;
    Switch barSwitch;
    Switch autoTransSwitch;
    Switch translitSwitch;

    /**
     * Shared by the clear-history row and its text label, so tapping either one opens the same
     * confirmation dialog under clearHistoryDialogTag.
     */
    View.OnClickListener clearHistoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new ClearHistoryDialog().show(getFragmentManager(),clearHistoryDialogTag);
        }
    };
    /**
     * Row listener for auto-translate; it behaves like the row listeners below, flipping the
     * switch and storing the result under "TransAut".
     */
    View.OnClickListener autoTransClick = new AutoTransClickListener();

    /**
     * Row listeners: a tap anywhere on the row inverts its Switch and persists the new value under
     * the key passed to toggleSwitch, so the row and the switch stay in step.
     */
    View.OnClickListener barClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSwitch(barSwitch,"ShowBar");
        }
    };
    View.OnClickListener clearTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSwitch(clearTextSwitch,"ClearText");
        }
    };
    View.OnClickListener autocorrectionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSwitch(autocorrectionSwitch,"ShowCorrection");
        }
    };
    View.OnClickListener historyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSwitch(historySwitch,"History");
        }
    };
    View.OnClickListener translitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSwitch(translitSwitch,"ShowTranslit");
        }
    };
    /**
     * Switch listeners: a Switch has already toggled itself when onClick fires, so these only
     * persist its current checked state; calling toggleSwitch here would flip it back.
     */
    View.OnClickListener autoTransSwitchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSwitchState(autoTransSwitch,"TransAut");
        }
    };
    View.OnClickListener barSwitchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSwitchState(barSwitch,"ShowBar");
        }
    };
    View.OnClickListener clearTextSwitchClick  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSwitchState(clearTextSwitch,"ClearText");
        }
    };
    View.OnClickListener autocorrectionSwitchClick  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSwitchState(autocorrectionSwitch,"ShowCorrection");
        }
    };
    View.OnClickListener historySwitchClick  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSwitchState(historySwitch,"History");
        }
    };
    View.OnClickListener translitSwitchClick  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSwitchState(translitSwitch,"ShowTranslit");

        }
    };
    /**
     * Assigned in onCreate in both the premium and non-premium branches; it must be set before
     * TtsSpeedListener is constructed, because that listener reads its progress in a field
     * initializer.
     */
    private SeekBar ttsSeekBar = null;
    /**
     * Copies the stored flag for the key into the Switch; setChecked does not fire the
     * OnClickListener, so loading writes nothing back.
     */
    void loadSwitchState(Switch s,String value) {
        s.setChecked(AppUtils.getSettingFlag(getApplicationContext(),value));
    }
    /**
     * Computes the new state from the Switch's current one (checked true becomes false), then
     * shows and stores that same value, so the UI and the setting cannot diverge.
     */
    void toggleSwitch(Switch s,String value) {
        boolean checked = !s.isChecked();
        s.setChecked(checked);
        AppUtils.setSetting(getApplicationContext(),value,checked);
    }
    /**
     * Writes true or false to match what the Switch now shows.
     */
    void saveSwitchState(Switch s,String value) {
        if (s.isChecked())
            AppUtils.setSetting(getApplicationContext(),value,true);
        else AppUtils.setSetting(getApplicationContext(),value,false);
    }
    /**
     * Starts a VIEW intent on the link chosen by getFacebookUrl, which prefers the installed app's
     * own scheme over the web address.
     */
    public void goToFacebook(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getFacebookUrl(this)));
        startActivity(intent);
    }
    /**
     * Opens the site link in whatever app handles ACTION_VIEW for https.
     */
    public void goToSite(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://.com/"));
        startActivity(intent);
    }
    /**
     * Picks a link by whether the app package is installed. If it is installed and its versionCode
     * is at or above the threshold, the result is a facewebmodal deep link that wraps the web URL;
     * an older version gets a page deep link built from the page id. If the package is absent,
     * NameNotFoundException falls through to the plain web URL.
     */
    public String getFacebookUrl(Context context) {
        final String FACEBOOK_URL = "https://www.facebook/";
        final String FACEBOOK_PAGE_ID = "";
        final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
        try {
            int versionCode = context.getPackageManager()
                    .getPackageInfo(FACEBOOK_APP_PACKAGE, 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else {
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return FACEBOOK_URL;
    }
    /**
     * If the package lookup succeeds, builds a view intent flagged to start a new task; if the
     * lookup throws, the outer catch falls back to the web URL. Either way, exactly one intent is
     * started.
     */
    public void goToTwitter(View view) {
        Intent intent;
        try {
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.c"));
            try{intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);}
            catch(Exception e){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter."));
            }
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"));
        }
        startActivity(intent);
    }
    /**
     * Makes the layout's Toolbar the action bar and shows the up arrow, which
     * onOptionsItemSelected handles as android.R.id.home.
     */
    void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Each row's key here matches the key its two listeners write, so a flag saved on one visit is
     * shown on the next.
     */
    void loadSwitches() {
        loadSwitchState(autoTransSwitch,"TransAut");
        loadSwitchState(autocorrectionSwitch,"ShowCorrection");
        loadSwitchState(barSwitch,"ShowBar");
        loadSwitchState(translitSwitch,"ShowTranslit");
        loadSwitchState(clearTextSwitch,"ClearText");
        loadSwitchState(historySwitch,"History");
    }
    /**
     * Appends the installed versionName to the localized label; if the package lookup fails, the
     * stack trace is printed and the label is left as laid out.
     */
    void showVersion() {
        try {
            TextView versionText = (TextView) findViewById(R.id.versionText);
            versionText.setText(getString(R.string.pref_version)+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because setupToolbar and every findViewById below
        // look up views in it.
        setContentView(R.layout.activity_settings);
        setupToolbar();
        ttsLayout = (LinearLayout) findViewById(R.id.llTTS);
        ttsNoText = (TextView) findViewById(R.id.tvTTSNo);
        autoTransLayout = (RelativeLayout) findViewById(R.id.rlAutTrans);
        autoTransLayout.setOnClickListener(autoTransClick);
        translitLayout = (RelativeLayout) findViewById(R.id.rlTranslit);
        translitLayout.setOnClickListener(translitClick);
        autocorrectionLayout = (RelativeLayout) findViewById(R.id.rlAutocorrection);
        autocorrectionLayout.setOnClickListener(autocorrectionClick);
        clearTextLayout = (RelativeLayout) findViewById(R.id.rlClearText);
        clearTextLayout.setOnClickListener(clearTextClick);
        barLayout = (RelativeLayout) findViewById(R.id.rlBar);
        barLayout.setOnClickListener(barClick);
        historyLayout = (RelativeLayout) findViewById(R.id.rlHistory);
        historyLayout.setOnClickListener(historyClick);
        RelativeLayout clearHistoryLayout = (RelativeLayout) findViewById(R.id.rlClearHistory);
        clearHistoryLayout.setOnClickListener(clearHistoryClick);
        // Switch fields are assigned here, before loadSwitches uses them at the end of onCreate.
        autoTransSwitch = (Switch) findViewById(R.id.switchAut);
        autoTransSwitch.setOnClickListener(autoTransSwitchClick);
        translitSwitch = (Switch) findViewById(R.id.switchTranslit);
        translitSwitch.setOnClickListener(translitSwitchClick);
        autocorrectionSwitch = (Switch) findViewById(R.id.switchAutocorrection);
        autocorrectionSwitch.setOnClickListener(autocorrectionSwitchClick);
        barSwitch = (Switch) findViewById(R.id.switchBar);
        barSwitch.setOnClickListener(barSwitchClick);
        clearTextSwitch = (Switch) findViewById(R.id.switchClear);
        clearTextSwitch.setOnClickListener(clearTextSwitchClick);
        historySwitch = (Switch) findViewById(R.id.switchHistory);
        historySwitch.setOnClickListener(historySwitchClick);
        TextView clearHistoryText = (TextView) findViewById(R.id.tvClearHistory);
        clearHistoryText.setOnClickListener(clearHistoryClick);
        infoLayout = (LinearLayout) findViewById(R.id.llInfo);
        // Premium: hide the locked notice, restore the saved speed, enable the slider and listen
        // for changes. The saved value is the string TtsSpeedListener writes; when it is empty,
        // the current speech rate is shown as a percentage, so a rate of 1.0 gives progress 100.
        if (AppUtils.isPremium(getApplicationContext())) {
            ttsNoText.setVisibility(View.GONE);
            ttsSeekBar = (SeekBar) findViewById(R.id.seekBarTTS);
            String speedValue = AppUtils.getPreference(getApplicationContext(),"Settings","TTS_Speed");
            if (!speedValue.isEmpty() && speedValue!=null){
                ttsSeekBar.setProgress(Integer.parseInt(speedValue));
            }else
            ttsSeekBar.setProgress(Math.round(TranslationView.getSpeechRate()*100));
            ttsSeekBar.setEnabled(true);
            // Only on API 22, the slider gets 17dp of side padding and -6dp of top padding,
            // converted to pixels by screen density; at density 2.0 that is 34px on each side and
            // -12px on top.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                ttsSeekBar.setPadding((int)(getResources().getDisplayMetrics().density*17),(int)(getResources().getDisplayMetrics().density*-6),(int)(getResources().getDisplayMetrics().density*17),0);
            ttsLayout.setAlpha(1f);
            // Attached last, after progress is restored, so the listener's speed field starts from
            // the restored value.
            ttsSeekBar.setOnSeekBarChangeListener(new TtsSpeedListener());
        } else {
            ttsSeekBar = (SeekBar) findViewById(R.id.seekBarTTS);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
                ttsSeekBar.setPadding((int)(getResources().getDisplayMetrics().density*17),(int)(getResources().getDisplayMetrics().density*-6),(int)(getResources().getDisplayMetrics().density*17),0);
                // On API 22, the notice is also pulled up by 26dp and centered, so it sits over
                // the shifted slider.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int)(getResources().getDisplayMetrics().density*-26);
                params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                ttsNoText.setLayoutParams(params);
            }
            ttsSeekBar.setProgress(Math.round(TranslationView.getSpeechRate()*100));
            ttsSeekBar.setEnabled(false);
            ttsNoText.setVisibility(View.VISIBLE);
            ttsLayout.setAlpha(0.1f);
        }
        // Runs after every Switch field has been assigned above.
        loadSwitches();
        showVersion();
    }
    /**
     * Tracks the slider's value while dragging and persists it only when the touch ends, so one
     * drag causes one write.
     */
    class TtsSpeedListener implements SeekBar.OnSeekBarChangeListener {
        int speed = ttsSeekBar.getProgress();
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            speed = progress;
            ttsSeekBar.setProgress(speed);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A progress of 0 is raised to 1 before use, so a drag to 0 is applied and saved as
            // "1".
            if (speed==0) speed++;
            // Applies the new speed and saves it as a string under Settings/TTS_Speed, which
            // onCreate reads back on the next visit.
            TranslationView.setSpeechRate(speed);
            AppUtils.putPreference(getApplicationContext(), "Settings", "TTS_Speed",Integer.toString(speed));
        }
    }
    class AutoTransClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggleSwitch(autoTransSwitch,"TransAut");
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Only the toolbar's up arrow is handled, by closing the screen; other items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Opens the Google Play listing built from this app's own package name.
     */
    public void rateApp(View view)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
    }

    public void shareApp(View view)
    {
        // Offers the store link as plain text through a chooser;
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET keeps the chosen app's activity from staying in this
        // task after the task is reset.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Add data to the intent, the receiving app will decide
        // what to do with it.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Download Top Application at: https://play.google.com/store/apps/details?id=" + this.getPackageName());

        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
    }


    /**
     * Starts a mailto compose intent with a localized subject and body; if starting it throws, for
     * example when no mail app can handle it, a short error toast is shown instead.
     */
    public void sendFeedback(View view)
    {
        try
        {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","support.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_feedback_subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_feedback_message));
            startActivity(emailIntent);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.pref_error_mes), Toast.LENGTH_SHORT).show();
        }
    }

}
