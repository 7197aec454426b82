/*
 * Edits the push preferences kept in SettingInfo: a master new-message switch, the alert mode, a
 * do-not-disturb switch with start and end times, and the scPushTalk and scPushBbs switches.
 * initControl looks up each view, shows its stored value, then attaches a listener that writes
 * every change straight back to SettingInfo. The switch listeners then call refreshView, which
 * enables or disables rows from the stored flags, so dependent settings can only be changed while
 * the settings they depend on are on. The mode and both times are picked in dialogs, and their
 * labels are set in the dialog callbacks because refreshView never touches them.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.CommonDialog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.Utils;

public class SettingPushActivity extends AppCompatActivity{

    private static final String TAG = "SettingPushActivity";
    private Context mContext;

    private LinearLayout llPushBbs;
    private SwitchCompat scPushNewMsg;
    private LinearLayout llPushMode;
    private TextView tvPushMode;
    private LinearLayout llPushDoNotNewMsg;
    private SwitchCompat scPushDoNotNewMsg;
    private LinearLayout llPushStartTime;
    private TextView tvPushStartTime;
    /**
     * Holds the current start time in its stored string form. It is passed to the time dialog as
     * the initial value and replaced when the user sets a new time.
     */
    private String startTime;
    private LinearLayout llPushEndTime;
    private TextView tvPushEndTime;
    private String endTime;
    private LinearLayout llPushTalk;
    private SwitchCompat scPushTalk;
    private SwitchCompat scPushBbs;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_push_setting);

        initControl();
        initActionBar();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initControl() {
        scPushNewMsg = (SwitchCompat)findViewById(R.id.sc_push_new_msg);
        // The stored value is applied before the listener is attached, so this setChecked can't
        // call refreshView while the views it touches are still unassigned.
        scPushNewMsg.setChecked(SettingInfo.getPushNewMsg(mContext));
        scPushNewMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingInfo.setPushNewMsg(mContext, isChecked);
                refreshView();
            }
        });

        llPushMode = (LinearLayout)findViewById(R.id.ll_push_mode);
        llPushMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four labels are listed in the order of the positions that setPushMode
                // stores, so positions 0 to 3 map back to these labels.
                final String[] items = { getString(R.string.setting_push_mode_sound_vib), getString(R.string.setting_push_mode_sound), getString(R.string.setting_push_mode_vib), getString(R.string.setting_push_mode_silent) };
                AlertDialog.Builder dlg = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
                dlg.setTitle(R.string.app_name);
                dlg.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // The tapped position itself is saved as the mode, and the label is
                        // updated here because refreshView leaves tvPushMode alone.
                        SettingInfo.setPushMode(mContext, position);
                        switch(position) {
                            case 0:
                                tvPushMode.setText(getString(R.string.setting_push_mode_sound_vib));
                                break;
                            case 1:
                                tvPushMode.setText(getString(R.string.setting_push_mode_sound));
                                break;
                            case 2:
                                tvPushMode.setText(getString(R.string.setting_push_mode_vib));
                                break;
                            case 3:
                                tvPushMode.setText(getString(R.string.setting_push_mode_silent));
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The cancel button has no listener, so it only closes the dialog and the stored
                // mode stays unchanged.
                dlg.setNegativeButton("취소", null);
                dlg.show();
            }
        });

        tvPushMode = (TextView)findViewById(R.id.tv_push_mode);
        // On load the label comes from the push_mode array indexed by the stored mode, so that
        // array's order has to match the dialog's four items. A stored index outside the array
        // leaves the layout's default text.
        String[] pushMode = getResources().getStringArray(R.array.push_mode);
        int selectMode = SettingInfo.getPushMode(mContext);
        for(int i = 0; i < pushMode.length;i++) {
            if(i == selectMode) {
                tvPushMode.setText(pushMode[i]);
            }
        }

        llPushDoNotNewMsg = (LinearLayout)findViewById(R.id.ll_push_do_not_new_msg);
        scPushDoNotNewMsg = (SwitchCompat)findViewById(R.id.sc_push_do_not_new_msg);
        scPushDoNotNewMsg.setChecked(SettingInfo.getPushDoNotNewMsg(mContext));
        scPushDoNotNewMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingInfo.setPushDoNotNewMsg(mContext, isChecked);
                refreshView();
            }
        });

        llPushStartTime = (LinearLayout)findViewById(R.id.ll_push_start_time);
        llPushStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TIME_12_24 is null when the system has no explicit preference. Both null and
                // "12" open the picker in 12-hour form, and any other value opens it in 24-hour
                // form.
                String timeSetting = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
                boolean is24Hour = true;
                if(timeSetting == null || timeSetting.equals("12")) {
                    is24Hour = false;
                }
                CommonDialog.showCommonTimeDialog(mContext, is24Hour, startTime, new CommonDialog.OnSetTimeClickListener() {
                    @Override
                    public void onClick(View v, String time) {
                        // Field, store and label are updated together, so the next opening of the
                        // dialog starts from the time just chosen.
                        startTime = time;
                        SettingInfo.setPushDoNotStartTime(mContext, startTime);
                        tvPushStartTime.setText(Utils.getTime12HourFormat(startTime));
                        CommonDialog.dismissDialog();
                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.cancelDialog();
                    }
                });
            }
        });
        tvPushStartTime = (TextView)findViewById(R.id.tv_push_start_time);
        startTime = SettingInfo.getPushDoNotStartTim(mContext);
        // Splitting on whitespace, hyphens and colons counts the fields of the stored time, and
        // with fewer than six a single ":00" field is appended. For example, five fields become
        // six, while three fields become four and still go to getTime12HourFormat as they are.
        if(startTime.split("[\\s-:]").length < 6) {
            startTime += ":00";
        }
        tvPushStartTime.setText(Utils.getTime12HourFormat(startTime));

        llPushEndTime = (LinearLayout)findViewById(R.id.ll_push_end_time);
        llPushEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String timeSetting = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
                boolean is24Hour = true;
                if(timeSetting == null || timeSetting.equals("12")) {
                    is24Hour = false;
                }
                // This follows the same flow as the start time, but it writes through
                // setPushDoNotEndTimer and updates the end label.
                CommonDialog.showCommonTimeDialog(mContext, is24Hour, endTime, new CommonDialog.OnSetTimeClickListener() {
                    @Override
                    public void onClick(View v, String time) {
                        endTime = time;
                        SettingInfo.setPushDoNotEndTimer(mContext, endTime);
                        tvPushEndTime.setText(Utils.getTime12HourFormat(endTime));
                        CommonDialog.dismissDialog();
                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.cancelDialog();
                    }
                });
            }
        });
        tvPushEndTime = (TextView)findViewById(R.id.tv_push_end_time);
        endTime = SettingInfo.getPushDoNotEndTime(mContext);
        // The end time gets the same single ":00" padding as the start time.
        if(endTime.split("[\\s-:]").length < 6) {
            endTime += ":00";
        }
        tvPushEndTime.setText(Utils.getTime12HourFormat(endTime));


        llPushTalk = (LinearLayout)findViewById(R.id.ll_push_talk);
        scPushTalk = (SwitchCompat)findViewById(R.id.sc_push_talk);
        scPushTalk.setChecked(SettingInfo.getPushTalk(mContext));
        scPushTalk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingInfo.setPushTalk(mContext, isChecked);
                refreshView();
            }
        });

        llPushBbs = (LinearLayout)findViewById(R.id.ll_push_bbs);
        scPushBbs = (SwitchCompat)findViewById(R.id.sc_push_bbs);
        scPushBbs.setChecked(SettingInfo.getPushBbs(mContext));
        scPushBbs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingInfo.setPushBbs(mContext, isChecked);
                refreshView();
            }
        });
        // Runs once after every view field is assigned, setting the initial enabled states from
        // the stored flags.
        refreshView();
    }

    private void initActionBar() {
        ((AppCompatActivity)mContext).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity)mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)mContext).getSupportActionBar().setTitle(getString(R.string.push_setting));
    }

    private void refreshView() {
        // The master new-message flag enables or disables the mode, do-not-disturb, talk and Bbs
        // rows. scPushNewMsg itself is never disabled, so it can always turn them back on.
        if(SettingInfo.getPushNewMsg(mContext)) {
            llPushMode.setEnabled(true);
            llPushDoNotNewMsg.setEnabled(true);
            llPushTalk.setEnabled(true);
            scPushTalk.setEnabled(true);
            llPushBbs.setEnabled(true);
            scPushBbs.setEnabled(true);
        } else {
            llPushMode.setEnabled(false);
            llPushDoNotNewMsg.setEnabled(false);
            llPushTalk.setEnabled(false);
            scPushTalk.setEnabled(false);
            llPushBbs.setEnabled(false);
            scPushBbs.setEnabled(false);
        }

        // The time rows follow the do-not-disturb flag here, but the next block can still override
        // that.
        if(SettingInfo.getPushDoNotNewMsg(mContext)) {
            llPushStartTime.setEnabled(true);
            llPushEndTime.setEnabled(true);
        } else {
            llPushStartTime.setEnabled(false);
            llPushEndTime.setEnabled(false);
        }

        // A disabled do-not-disturb row means the master flag is off, so its switch and both time
        // rows are disabled even when do-not-disturb is stored as on. For example, with master off
        // and do-not-disturb on, the block above enables the times and this one disables them
        // again.
        if(!llPushDoNotNewMsg.isEnabled()) {
            scPushDoNotNewMsg.setEnabled(false);
            llPushStartTime.setEnabled(false);
            llPushEndTime.setEnabled(false);
        } else {
            scPushDoNotNewMsg.setEnabled(true);
        }
    }
}
