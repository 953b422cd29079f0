/*
 * Binds a native ad's headline, body, call to action and icon to the matching views in the ad
 * layout, then attaches the ad to its view.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Fills a native ad layout (ad_headline, ad_body, ad_call_to_action, ad_icon) with a loaded ad and
 * hands the ad to its view.
 */
public class AdLayoutManager {

    public static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        View headline = adView.findViewById(R.id.ad_headline);
        View body = adView.findViewById(R.id.ad_body);
        View callToAction = adView.findViewById(R.id.ad_call_to_action);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        View icon = adView.findViewById(R.id.ad_icon);
        adView.setIconView(icon);
        // The instanceof checks also fail on null, so a layout without one of these ids leaves
        // that asset empty instead of throwing.
        if (headline instanceof TextView) {
            ((TextView) headline).setText(nativeAd.getHeadline());
        }
        if (body instanceof TextView) {
            ((TextView) body).setText(nativeAd.getBody());
        }
        if (callToAction instanceof TextView) {
            ((TextView) callToAction).setText(nativeAd.getCallToAction());
        }
        if (icon instanceof ImageView && nativeAd.getIcon() != null) {
            ((ImageView) icon).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        // Attached last, once every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }
}
