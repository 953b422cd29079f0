/*
 * Reads "smart_lock_state" (on when missing), shows it as an on or off image, and flips the stored
 * value on each tap of the switch.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;

/**
 * The charging screen's settings: turns the charging screen ("smart_lock_state") on or off.
 */
public class FileMonitorSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView smart_lock_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_monitor_setting);
        findViewById(R.id.ll_back).setOnClickListener(this);
        smart_lock_switch = (ImageView) findViewById(R.id.smart_lock_switch);
        smart_lock_switch.setOnClickListener(this);
        // A missing key counts as on, the same default onClick uses, so both agree before the
        // first write.
        if (SharedPreferenceUtil.getSettingShared(this).getBoolean("smart_lock_state", true)) {
            smart_lock_switch.setImageResource(R.drawable.btn_on);
        } else {
            smart_lock_switch.setImageResource(R.drawable.btn_off);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.smart_lock_switch:
                SharedPreferences sp = SharedPreferenceUtil.getSettingShared(this);
                // Flips the stored value, not the icon. For example, with no key stored, the
                // default true becomes false and btn_off is shown.
                boolean on = !sp.getBoolean("smart_lock_state", true);
                // commit writes synchronously before the image changes, so the stored value and
                // the icon match even if the screen closes right away.
                sp.edit().putBoolean("smart_lock_state", on).commit();
                smart_lock_switch.setImageResource(on ? R.drawable.btn_on : R.drawable.btn_off);
                break;
        }
    }
}
