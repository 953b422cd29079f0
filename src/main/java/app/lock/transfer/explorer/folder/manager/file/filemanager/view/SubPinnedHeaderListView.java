/*
 * Keeps a copy of the current section's header drawn over the top of the list, and pushes it up as
 * the next section's header scrolls in. onScroll finds the section of the first visible row, gets
 * its header view from the adapter, lays it out and works out a vertical offset. dispatchDraw
 * paints that header over the rows, and onTouchEvent uses the same offset to claim taps on it. The
 * adapter must implement PinnedSectionedHeaderAdapter. OnItemClickListener turns flat row
 * positions into section, item and sub-item indexes.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView of sections, items and sub-items. It keeps the header of the section at the top drawn
 * pinned, maps taps to section, item and sub-item for its OnItemClickListener, and hands a tap on
 * a header's getClickSubViewResId view to the adapter's OnSubViewClickListener.
 */
public class SubPinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Positions here leave out the ListView's own header views. OnItemClickListener reads an
     * in-section position of -1 as the section's header row, and a sub-item index of -1 as a plain
     * item row.
     */
    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        int getPositionInSectionForPosition(int position);

        int getSubitemPositionInSectionAndItemForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);

        int getCount();

        OnSubViewClickListener getOnSubViewClickListener();

        int getClickSubViewResId();
    }

    /**
     * Called on an ACTION_UP over the pinned header when it lands inside the view whose id is
     * getClickSubViewResId.
     */
    public interface OnSubViewClickListener {
        void onSubViewClicked(View view, PinnedSectionedHeaderAdapter adapter, int section);
    }

    private PinnedSectionedHeaderAdapter mAdapter;
    /**
     * The pinned header. It is null while nothing is pinned, and both dispatchDraw and
     * onTouchEvent check for that.
     */
    private View mCurrentHeader;
    /**
     * Section of mCurrentHeader, or -1 when there is none. A match lets the adapter reuse
     * mCurrentHeader as convertView.
     */
    private int mCurrentSection = -1;
    /**
     * Always 0 or negative. The same shift is applied when the header is drawn and when taps on it
     * are tested.
     */
    private float mHeaderOffset;

    public SubPinnedHeaderListView(Context context) {
        super(context);
        // The list listens to its own scrolling, so the pinned header is worked out again on every
        // scroll event.
        super.setOnScrollListener(this);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Clearing the cached header and section keeps a view made by the old adapter from being
        // handed to the new one as convertView.
        mCurrentHeader = null;
        mCurrentSection = -1;
        // A non-null adapter must implement PinnedSectionedHeaderAdapter, or this cast throws
        // ClassCastException.
        mAdapter = (PinnedSectionedHeaderAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Subtracting the list's header views gives an adapter position. While those header views
        // are still at the top, the position is negative and nothing is pinned.
        int position = firstVisibleItem - getHeaderViewsCount();
        if (mAdapter == null || position < 0 || mAdapter.getCount() == 0 || visibleItemCount == 0) {
            mCurrentHeader = null;
            return;
        }
        int section = mAdapter.getSectionForPosition(position);
        // The old header is passed as convertView only within the same section, so the adapter can
        // rebind it instead of inflating a new view on every scroll.
        mCurrentHeader = mAdapter.getSectionHeaderView(section, section == mCurrentSection ? mCurrentHeader : null, this);
        mCurrentSection = section;
        // The header is never added as a child of the list, so it has to be measured and laid out
        // here before it can be drawn.
        measureHeader();
        // the next section's header pushes the pinned one up
        mHeaderOffset = 0;
        // Looks through the visible rows after the first for the next section header. Example:
        // with a pinned header 60 px tall and the next header's top at 40 px, the offset is 40 -
        // 60 = -20 and the pinned header slides up 20 px. While that top is 60 px or more, the
        // offset stays 0.
        for (int i = 1; i < visibleItemCount; i++) {
            if (position + i < mAdapter.getCount() && mAdapter.isSectionHeader(position + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < mCurrentHeader.getMeasuredHeight()) {
                    mHeaderOffset = next.getTop() - mCurrentHeader.getMeasuredHeight();
                }
                // Only the first following header counts, so the search stops there even when that
                // header is not yet close enough.
                break;
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void measureHeader() {
        // An exact width and an unspecified height let the header take its natural height at the
        // list's width.
        int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mCurrentHeader.measure(width, height);
        mCurrentHeader.layout(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing the header after the rows puts it on top of them.
        super.dispatchDraw(canvas);
        if (mCurrentHeader != null) {
            int saved = canvas.save();
            canvas.translate(0, mHeaderOffset);
            // The clip keeps the header from painting below its own height.
            canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
            mCurrentHeader.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    /**
     * A tap on the pinned header goes to its section; inside its getClickSubViewResId view it
     * goes to the OnSubViewClickListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch inside the header's visible area is consumed, offset included, so the rows
        // underneath never get it. Only ACTION_UP triggers a callback.
        if (mCurrentHeader != null && ev.getY() < mCurrentHeader.getMeasuredHeight() + mHeaderOffset) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                View sub = mCurrentHeader.findViewById(mAdapter.getClickSubViewResId());
                // Moves the event into the header's own layout coordinates for the hit test, then
                // moves it back so the event is left as it was.
                ev.offsetLocation(0, -mHeaderOffset);
                boolean inSub = sub != null && contains(mCurrentHeader, sub, ev);
                ev.offsetLocation(0, mHeaderOffset);
                if (inSub && mAdapter.getOnSubViewClickListener() != null) {
                    mAdapter.getOnSubViewClickListener().onSubViewClicked(sub, mAdapter, mCurrentSection);
                } else if (getOnItemClickListener() instanceof OnItemClickListener) {
                    ((OnItemClickListener) getOnItemClickListener()).onSectionClick(this, mCurrentHeader, mCurrentSection, 0);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Builds sub's rectangle in root's coordinates by adding the left and top of each view on the
     * way up to root. It then tests the event's point against that rectangle.
     */
    private static boolean contains(View root, View sub, MotionEvent ev) {
        Rect rect = new Rect();
        sub.getDrawingRect(rect);
        View v = sub;
        while (v != root && v.getParent() instanceof View) {
            rect.offset(v.getLeft(), v.getTop());
            v = (View) v.getParent();
        }
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * Row taps arrive here as section, item and sub-item. Taps on the list's own header views are
     * ignored.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            // ListView wraps the adapter in a HeaderViewListAdapter once header or footer views
            // are added. Unwrapping it reaches the sectioned adapter and counts the header rows.
            ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
            int headers = 0;
            if (listAdapter instanceof HeaderViewListAdapter) {
                headers = ((HeaderViewListAdapter) listAdapter).getHeadersCount();
                listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
            }
            int position = rawPosition - headers;
            // Header views give negative positions and footer views give positions at or past
            // getCount, so both are dropped.
            if (position < 0 || position >= listAdapter.getCount()) return;
            PinnedSectionedHeaderAdapter adapter = (PinnedSectionedHeaderAdapter) listAdapter;
            int section = adapter.getSectionForPosition(position);
            int item = adapter.getPositionInSectionForPosition(position);
            int sub = adapter.getSubitemPositionInSectionAndItemForPosition(position);
            // Example: an in-section position of -1 is a section header row and goes to
            // onSectionClick. Otherwise a sub-item index of -1 is an item row, and any other value
            // is a sub-item row.
            if (item == -1) {
                onSectionClick(adapterView, view, section, id);
            } else if (sub == -1) {
                onItemClick(adapterView, view, section, item, id);
            } else {
                onSubItemClick(adapterView, view, section, item, sub, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);

        public abstract void onSubItemClick(AdapterView<?> adapterView, View view, int section, int position, int subPosition, long id);
    }
}
