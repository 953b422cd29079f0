/*
 * Shows a five-item menu as a dialog docked to the bottom of the screen and turns each tap into a
 * numbered option for one listener. The style is set in onCreate, before the view exists;
 * onCreateView then inflates the menu, sizes the window to fit it and wires every item to the same
 * click handler. A tap always closes the dialog first and then, if a listener was set, reports the
 * item's position. The listener lives only in a field, so a recreated instance has none until it
 * is set again.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;

public class BottomNaviDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Optional receiver of the chosen position; when it is null, a tap only closes the dialog.
     */
    private OnMenuItemClickListener onMenuItemClickListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomNaviDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_navi, container, false);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            wlp.x = 0;
            wlp.y = 0;
            // Full display width in pixels, so the bar spans the screen from edge to edge.
            wlp.width = getResources().getDisplayMetrics().widthPixels;
            // Measuring with a zero spec, which is unspecified mode, gives the layout's natural
            // height, and the window is made exactly that tall.
            view.measure(0, 0);
            wlp.height = view.getMeasuredHeight();
            window.setAttributes(wlp);
        }
        TextView addressMenu = (TextView) view.findViewById(R.id.tv_bottom_navi_address_menu);
        TextView storageInfo = (TextView) view.findViewById(R.id.tv_bottom_navi_storage_info);
        TextView setting = (TextView) view.findViewById(R.id.tv_bottom_navi_setting);
        TextView feedback = (TextView) view.findViewById(R.id.tv_bottom_navi_feedback);
        TextView exit = (TextView) view.findViewById(R.id.tv_bottom_navi_exit);

        addressMenu.setOnClickListener(this);
        storageInfo.setOnClickListener(this);
        setting.setOnClickListener(this);
        feedback.setOnClickListener(this);
        exit.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        // Dismissing before the switch means the dialog closes even for an id with no case.
        this.dismiss();
        switch (v.getId()) {
            // Positions follow the layout order: address menu 0, storage info 1, setting 2,
            // feedback 3, exit 4.
            case R.id.tv_bottom_navi_address_menu:
                if (onMenuItemClickListener != null){
                    onMenuItemClickListener.onOption(0);
                }
                break;
            case R.id.tv_bottom_navi_storage_info:
                if (onMenuItemClickListener != null){
                    onMenuItemClickListener.onOption(1);
                }
                break;
            case R.id.tv_bottom_navi_setting:
                if (onMenuItemClickListener != null){
                    onMenuItemClickListener.onOption(2);
                }
                break;
            case R.id.tv_bottom_navi_feedback:
                if (onMenuItemClickListener != null){
                    onMenuItemClickListener.onOption(3);
                }
                break;
            case R.id.tv_bottom_navi_exit:
                if (onMenuItemClickListener != null){
                    onMenuItemClickListener.onOption(4);
                }
                break;
        }
    }

    public interface OnMenuItemClickListener{
        void onOption(int position);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }
}
