/*
 * A ViewPager with only the two standard constructors, so it can be created from code or inflated
 * from layout XML.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager.
 */
public class HackyViewPagerView extends ViewPager {

    public HackyViewPagerView(Context context) {
        super(context);
    }

    public HackyViewPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
