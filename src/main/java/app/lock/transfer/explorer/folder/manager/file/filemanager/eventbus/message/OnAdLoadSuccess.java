/*
 * Pairs a loaded UnifiedNativeAd with an OperateActivity.OperateType; both public fields stay null
 * until assigned after construction.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message;

import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.OperateActivity;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class OnAdLoadSuccess {
    public UnifiedNativeAd unifiedNativeAd;
    public OperateActivity.OperateType type;
}
