/*
 * Shows a dialog-styled screen that asks the user for runtime permissions and, when every
 * requested permission comes back granted, toggles the flashlight and shows a toast with its new
 * state. Callers use the static starter, which packs the permission names into an intent extra.
 * The positive button reads that extra back, keeps the permissions not yet granted and asks the
 * system for them. The system's answer arrives in the results callback under this activity's
 * request code. Every path out of that callback finishes the activity, and so does the negative
 * button.
 */
package com.quick.easyswipe.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quick.easyswipe.R;
import com.quick.easyswipe.swipe.common.flashlight.FlashlightManager;
import com.quick.easyswipe.swipe.common.util.AppInstallChecker;

import java.util.ArrayList;
import java.util.Arrays;

public class RuntimePermissionDialogActivity extends Activity {
    private TextView titleText;
    private TextView messageText;

    /**
     * Request code passed with the permission request and matched in the results callback; results
     * carrying any other code are handed to the superclass.
     */
    private static final int REQUEST_PERMISSIONS_CODE_FOR_RATIONALE_DIALOG = 1;

    /**
     * The first permission is required and always stored first; the varargs may be null or empty,
     * giving a one-entry list. Example: startActivity(ctx, A, B, C) stores [A, B, C]. The new-task
     * flag lets this start from a non-activity context such as a service.
     */
    public static void startActivity(Context context, String permission, String... permissions) {
        Intent intent = new Intent(context, RuntimePermissionDialogActivity.class);
        int size = (permissions != null) ? permissions.length : 0;
        ArrayList<String> permissionList = new ArrayList<>(size + 1);
        permissionList.add(permission);
        if (permissions != null) {
            permissionList.addAll(Arrays.asList(permissions));
        }
        // This extra key must match the one the positive button reads back.
        intent.putStringArrayListExtra("requested_permission", permissionList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the window's default title view when the theme provides one, so only the layout's
        // own title shows.
        View titleView = findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        setContentView(R.layout.swipe_activity_runtime_permission_dialog);
        // Full width with height following the content, so the window sits like a dialog bar.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText = (TextView) findViewById(R.id.title_text);
        messageText = (TextView) findViewById(R.id.message_text);
        findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                ArrayList<String> permissions = intent.getStringArrayListExtra("requested_permission");
                // If every permission is already granted the list ends up empty and the activity
                // just closes without toggling the flashlight.
                permissions = filterUngranted(permissions);
                filterNeedRationale(permissions);
                if (!permissions.isEmpty()) {
                    requestRuntimePermissions(permissions.toArray(new String[permissions.size()]));
                } else {
                    finish();
                }
            }
        });
        bindMessage();
    }

    /**
     * The message is always the flashlight permission text, whatever permissions were passed in.
     */
    private void bindMessage() {
        messageText.setText(getString(R.string.swipe_open_flashlight_permission));
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }

    /**
     * Returns a new list, in input order, of the permissions whose check is not
     * PERMISSION_GRANTED; the input list is left unchanged and a null input throws.
     */
    private ArrayList<String> filterUngranted(ArrayList<String> permissions) {
        ArrayList<String> filtered = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                filtered.add(permission);
            }
        }
        return filtered;
    }

    /**
     * Returns a new list, in input order, of the permissions for which the system says a rationale
     * should be shown, meaning ones the user denied before without opting out of further prompts.
     */
    private ArrayList<String> filterNeedRationale(ArrayList<String> permissions) {
        ArrayList<String> filtered = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                filtered.add(permission);
            }
        }
        return filtered;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE_FOR_RATIONALE_DIALOG) {
            boolean success = grantResults.length > 0;
            // Success needs every result to be granted. An empty result array counts as failure.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                    break;
                }
            }
            // The flashlight is toggled only on full success; in both branches the activity
            // closes.
            if (success) {
                toggleFlashlight(this);
                finish();
            } else {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Toggles first, then reads the manager's state back, so the toast reports the state after the
     * toggle rather than the one requested.
     */
    private void toggleFlashlight(final Context context) {
        FlashlightManager.getInstance().onAndOff(context);
        if (FlashlightManager.getInstance().isOpen()) {
            AppInstallChecker.swipeToast(context, context.getResources().getString(R.string.swipe_flash_on));
        } else {
            AppInstallChecker.swipeToast(context, context.getResources().getString(R.string.swipe_flash_off));
        }
    }

    private void requestRuntimePermissions(String permissions[]) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE_FOR_RATIONALE_DIALOG);
    }
}
