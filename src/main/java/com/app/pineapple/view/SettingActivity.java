/*
 * Settings screen whose switch reads and writes NEW_COMMENT_NOTIFICATION, the flag
 * UpdateCommentService checks before showing a notification.
 */
package com.app.pineapple.view;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.app.common.SPKeys;
import com.app.common.util.SPUtils;
import com.app.pineapple.R;

/**
 * 设置：新评论通知开关
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initBackTopBar(R.string.setting_title);

        Switch notificationSwitch = (Switch) findViewById(R.id.notification_switch);
        // The false default matches the default the service reads, so the switch and the service
        // agree before the user has ever chosen.
        notificationSwitch.setChecked(SPUtils.getBoolean(this, SPKeys.NEW_COMMENT_NOTIFICATION, false));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on each toggle; the service reads the flag each time new comments arrive,
                // so a change applies from the next check onward.
                SPUtils.putBoolean(SettingActivity.this, SPKeys.NEW_COMMENT_NOTIFICATION, isChecked);
            }
        });
    }
}
