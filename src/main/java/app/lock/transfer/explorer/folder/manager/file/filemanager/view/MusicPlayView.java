/*
 * Shows a swipeable row of spinning record discs, one per music document, and reports the shown
 * track's name, album, picture and play state to one IPlayInfo listener. After inflation the
 * background plate and ViewPager are set up; setMusicDataList then builds one disc view and one
 * endless rotation animator per track, which the adapter and the playback methods read by page
 * index. Swipes flow through the page listener, which sends info updates while dragging and
 * picture and NEXT/LAST updates on selection. playOrPause, next, last and updateUI start, resume
 * or pause the animator of the current page. setMusicDataList must first run with a non-empty
 * list, since those methods index the current page.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.MusicFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.DisplayUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.MusicUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MusicPlayView extends RelativeLayout {

    /**
     * The disc views, their animators and the music entries share indices: entry i is shown by
     * view i and spun by animator i.
     */
    private List<View> mDiscLayouts = new ArrayList<>();
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mVpContain;
    private List<ObjectAnimator> mDiscAnimators = new ArrayList<>();
    private IPlayInfo mIPlayInfo;
    private Vector<MusicFragment.DocumentInfoWrap> mMusicDatas = new Vector<>();
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean mViewPagerIsOffset = false;
    private boolean mIsNeed2StartPlayAnimator = false;
    /**
     * Starts as PLAY; isPlaying reports this field, not the state of any animator.
     */
    private MusicStatus musicStatus = MusicStatus.PLAY;

    private NeedleAnimatorStatus needleAnimatorStatus = NeedleAnimatorStatus.IN_FAR_END;
    /**
     * Set to SYSTEM by setCurrentItem when the page will change in code; the page listener reads
     * it once and switches it back to PERSON. It starts null, which the listener treats like a
     * user swipe.
     */
    public ViewPagerStatus viewPagerStatus;

    private enum NeedleAnimatorStatus{
        TO_FAR_END,
        TO_NEAR_END,
        IN_FAR_END,
        IN_NEAR_END
    }
    private enum ViewPagerStatus{
        SYSTEM,
        PERSON
    }

    public MusicPlayView(Context context) {
        this(context, null);
    }

    public MusicPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Screen size is read once here; every margin and disc size below is a fraction of it.
        mScreenWidth = DisplayUtil.getScreenWidth(context);
        mScreenHeight = DisplayUtil.getScreenHeight(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation because both steps look up child views by id.
        initDiscBlackground();
        initViewPager();
    }

    private void initDiscBlackground() {
        ImageView iv_discBlackground = (ImageView) findViewById(R.id.iv_discblackground);
        iv_discBlackground.setImageDrawable(getDiscBlackgroundDrawable());
        // The top margin is a fixed fraction of screen height, e.g. 190 px on a 1920 px tall
        // screen. The ViewPager gets the same margin, so the discs sit over the plate.
        int topMargin = (int) (0.098958336f * mScreenHeight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_discBlackground.getLayoutParams();
        layoutParams.setMargins(0,topMargin,0,0);
        iv_discBlackground.setLayoutParams(layoutParams);
    }

    private void initViewPager() {
        mViewPagerAdapter = new ViewPagerAdapter();
        mVpContain = (ViewPager) findViewById(R.id.vp_contain);
        mVpContain.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mVpContain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Both fields live in this listener: the last drag offset gives the drag direction,
            // and currentItem is the page selected before, used to tell NEXT from LAST.
            int lastPositionOffsetPixels = 0;
            int currentItem = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("pos","positionOffsetPixels = " + String.valueOf(positionOffsetPixels) + ", position = " + String.valueOf(position) + ", lastPositionOffsetPixels = " + lastPositionOffsetPixels);

                // A falling pixel offset means a drag back toward the page at position. While less
                // than half of that page is hidden, its info is reported; otherwise the current
                // item's is. E.g. dragging back from page 2 gives position 1, and an offset of 0.3
                // reports track 1.
                if (lastPositionOffsetPixels > positionOffsetPixels) {
                    //说明向前滑动了
                    if (positionOffset < 0.5) {
                        notifyMusicInfoChanged(position);
                    } else {
                        notifyMusicInfoChanged(mVpContain.getCurrentItem());
                    }
                } else if (lastPositionOffsetPixels < positionOffsetPixels) {
                    // Dragging forward, the next page's info is reported once that page is more
                    // than half in view. An unchanged offset reports nothing.
                    if (positionOffset > 0.5) {
                        notifyMusicInfoChanged(position + 1);
                    } else {
                        notifyMusicInfoChanged(position);
                    }
                }

                lastPositionOffsetPixels = positionOffsetPixels;

            }

            @Override
            public void onPageSelected(int position) {
                // Every disc but the newly selected one is stopped and turned upright before the
                // picture is reported.
                resetOtherDiscAnimation(position);
                notifyMusicPicChanged(position);
                // SYSTEM is set by setCurrentItem so that a jump made in code is absorbed here
                // without reporting NEXT or LAST.
                if (viewPagerStatus == ViewPagerStatus.SYSTEM) {
                    viewPagerStatus = ViewPagerStatus.PERSON;
                } else {
                    // Compares with the page selected before, so a jump over several pages still
                    // counts as one NEXT or LAST.
                    if (position > currentItem) {
                        notifyMusicStatusChanged(MusicChangedStatus.NEXT);
                    } else {
                        notifyMusicStatusChanged(MusicChangedStatus.LAST);
                    }
                }
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter is attached after the listener and has no pages until setMusicDataList fills
        // mDiscLayouts.
        mVpContain.setAdapter(mViewPagerAdapter);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mVpContain.getLayoutParams();
        layoutParams.setMargins(0,(int)(mScreenHeight * 0.098958336f),0,0);
        mVpContain.setLayoutParams(layoutParams);
    }

    /**
     * Cancel leaves a disc at its current angle, so the rotation is reset by hand and each
     * off-screen disc is upright when it comes back. The disc at position keeps its animator
     * state.
     */
    private void resetOtherDiscAnimation(int position) {
        for (int i = 0; i < mDiscLayouts.size(); i++) {
            if (position != i) {
                mDiscAnimators.get(i).cancel();
                View view = mDiscLayouts.get(i);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_disc);
                imageView.setRotation(0f);
            }
        }
    }

    public void setPlayInfoListener(IPlayInfo playInfo) {
        mIPlayInfo = playInfo;
    }

    /**
     * 获取唱盘背景
     * 唱盘背景是一张大小为 {@link MusicPlayView#mScreenWidth} * 0.75277776f 的正方形
     */
    private Drawable getDiscBlackgroundDrawable() {
        // 获得背景图片的大小
        int discBlackgroundSize = (int) (0.75277776f * mScreenWidth);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_cdplate_blackground);
        Bitmap discBlackgroundBitmap = Bitmap.createScaledBitmap(bitmap, discBlackgroundSize, discBlackgroundSize, false);
        return RoundedBitmapDrawableFactory.create(getResources(), discBlackgroundBitmap);
    }

    /**
     * 获取唱盘
     * 大小是一张大小为 {@link MusicPlayView#mScreenWidth} * 0.75277776f 的正方形，带有一个
     * {@link MusicPlayView#mScreenWidth} * 0.49351853f 的圆形音乐图片
     * @param disckBitmap : 音乐图片的原图，非圆形
     */
    private Drawable getDiscDrawable(Bitmap disckBitmap) {
        // On a 1000 px wide screen the plate is 752 px square and the music picture is scaled to
        // 493 px.
        int discBlackgroundSize = (int) (0.75277776f * mScreenWidth);
        int discSize = (int) (0.49351853f *  mScreenWidth);
        Bitmap sourceDiskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_cdplate_disc);
        sourceDiskBitmap = Bitmap.createScaledBitmap(sourceDiskBitmap, discBlackgroundSize, discBlackgroundSize, false);
        Bitmap discBitmap = getMusicPicBitmap(discSize, disckBitmap);
        BitmapDrawable discDrawable = new BitmapDrawable(sourceDiskBitmap);
        RoundedBitmapDrawable musicPicDrawable = RoundedBitmapDrawableFactory.create(getResources(), discBitmap);
        discDrawable.setAntiAlias(true);
        musicPicDrawable.setAntiAlias(true);
        Drawable [] drawables = new Drawable[]{musicPicDrawable, discDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // Layer 0, the picture, sits under the plate and is inset on every side. At 1000 px the
        // inset is 259 / 2 = 129 px, which leaves a 494 px box in the middle for the 493 px
        // picture.
        int inSet = (int) (0.25925922f * mScreenWidth);
        inSet = inSet / 2;
        layerDrawable.setLayerInset(0, inSet, inSet, inSet, inSet);
        return layerDrawable;
    }

    private Bitmap getMusicPicBitmap(int maxSize, Bitmap bitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap musicPicBitmap;
        int sampleSize = options.outWidth / maxSize;
        if (sampleSize <= 1) {
            sampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Stretches the source, with filtering, to a maxSize by maxSize square whatever its aspect
        // ratio. E.g. 640 x 480 art becomes 493 x 493.
        musicPicBitmap = Bitmap.createScaledBitmap(bitmap, maxSize, maxSize, true);
        return musicPicBitmap;
    }

    /**
     * An empty list is ignored and the previous discs stay. Otherwise all three parallel lists are
     * rebuilt, and old animators are cancelled first so that none keeps spinning a discarded view.
     */
    public void setMusicDataList(ArrayList<MusicFragment.DocumentInfoWrap> files) {
        if (files.isEmpty()) {
            return;
        }
        mDiscLayouts.clear();
        mMusicDatas.clear();
        for (ObjectAnimator discAnimator : mDiscAnimators) {
            discAnimator.cancel();
        }
        mDiscAnimators.clear();
        mMusicDatas.addAll(files);
        int position = 0;
        for (MusicFragment.DocumentInfoWrap documentInfoWrap : mMusicDatas) {
            // Inflated with the pager as parent, for its layout params, but not attached; the
            // adapter adds it when the page is created.
            View discLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_disc, mVpContain, false);
            ImageView discImage = (ImageView) discLayout.findViewById(R.id.iv_disc);
            String musicPath = documentInfoWrap.documentInfo.path;
            discImage.setImageDrawable(getDiscDrawable(MusicUtil.musicPicture(documentInfoWrap.documentInfo.path)));
            // 获取动画
            ObjectAnimator animator = getDiscObjectAnimator(discImage, position);
            mDiscAnimators.add(animator);
            mDiscLayouts.add(discLayout);
            position++;
        }
        // getItemPosition returns POSITION_NONE, so this refresh recreates every page from the new
        // views.
        mViewPagerAdapter.notifyDataSetChanged();
        // Track 0 is reported here regardless of the pager's current item; later changes come
        // through the page listener.
        MusicFragment.DocumentInfoWrap documentInfoWrap = mMusicDatas.get(0);
        // 通知播放信息变化
        if (mIPlayInfo != null) {
            mIPlayInfo.onMusicInfoChanged(documentInfoWrap.documentInfo.displayName, MusicUtil.musicAlbum(documentInfoWrap.documentInfo.path));
            mIPlayInfo.onMusicPicChanged(MusicUtil.musicPicture(documentInfoWrap.documentInfo.path));
        }
    }

    /**
     * 获取唱盘的动画
     * @param discImage ：需要旋转的Image
     * @param position ：唱盘的位置
     */
    private ObjectAnimator getDiscObjectAnimator(ImageView discImage, int position) {
        // Each disc turns once every 20 s at constant speed and repeats until it is cancelled or
        // paused.
        ObjectAnimator animator = ObjectAnimator.ofFloat(discImage, View.ROTATION, 0.0F, 360.0F);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(20 * 1000);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The discs turn for ever, so they are stopped with the view.
        for (ObjectAnimator discAnimator : mDiscAnimators) {
            discAnimator.cancel();
        }
    }

    public void updateUI(boolean isPlaying) {
        // Only the disc on the current page is affected. updateUI(false) pauses it without
        // changing musicStatus or notifying.
        int currentItem = mVpContain.getCurrentItem();
        if (isPlaying) {
            playDiscAnimator(currentItem);
        } else {
            pauseDiscAnimatior(currentItem);
        }
    }

    private void playDiscAnimator(int position) {
        // 清除其他唱盘的动画
        resetOtherDiscAnimation(position);
        // 播放当前位置动画
        ObjectAnimator playAnimator = mDiscAnimators.get(position);
        // A paused animator resumes from its angle; otherwise start runs it from 0 degrees.
        if (playAnimator.isPaused()) {
            playAnimator.resume();
        } else {
            playAnimator.start();
        }
        // play() sets PLAY before calling here, so it sends one PLAY itself. Other callers notify
        // here when the status isn't PLAY, and musicStatus is set to PLAY here for them.
        if (musicStatus != MusicStatus.PLAY) {
            musicStatus = MusicStatus.PLAY;
            notifyMusicStatusChanged(MusicChangedStatus.PLAY);
        }
    }

    private void pauseDiscAnimatior(int position) {
        // Pausing keeps the rotation angle, so a later playDiscAnimator resumes the disc from
        // where it stopped.
        ObjectAnimator playAnimator = mDiscAnimators.get(position);
        playAnimator.pause();
    }

    /**
     * currentItem must be a valid index into mMusicDatas; with no listener set, nothing is read.
     */
    public void notifyMusicInfoChanged(int currentItem) {
        if (mIPlayInfo != null) {
            MusicFragment.DocumentInfoWrap documentInfoWrap = mMusicDatas.get(currentItem);
            mIPlayInfo.onMusicInfoChanged(documentInfoWrap.documentInfo.displayName, MusicUtil.musicAlbum(documentInfoWrap.documentInfo.path));
        }
    }

    public void notifyMusicPicChanged(int currentItem) {
        if (mIPlayInfo != null) {
            MusicFragment.DocumentInfoWrap documentInfoWrap = mMusicDatas.get(currentItem);
            mIPlayInfo.onMusicPicChanged(MusicUtil.musicPicture(documentInfoWrap.documentInfo.path));
        }
    }

    public void notifyMusicStatusChanged(MusicChangedStatus status) {
        if (mIPlayInfo != null) {
            mIPlayInfo.onMusicChanged(status);
        }
    }


    private void play() {
        musicStatus = MusicStatus.PLAY;
        playDiscAnimator(mVpContain.getCurrentItem());
        notifyMusicStatusChanged(MusicChangedStatus.PLAY);
    }

    private void pause() {
        musicStatus = MusicStatus.PAUSE;
        pauseDiscAnimatior(mVpContain.getCurrentItem());
        notifyMusicStatusChanged(MusicChangedStatus.PAUSE);
    }

    /**
     * 播放或者暂停，都要通知监听者去同步音乐播放状态
     */
    public void playOrPause() {
        // The toggle depends on musicStatus alone. Because it starts as PLAY, the first call
        // pauses.
        if (musicStatus == MusicStatus.PLAY) {
            pause();
        } else {
            play();
        }
    }

    /**
     * SYSTEM is set only when the page will actually change, because selecting the same item fires
     * no page selection that would clear the flag. Info is sent here first; the picture follows
     * from onPageSelected.
     */
    public void setCurrentItem(int item) {
        if (item != mVpContain.getCurrentItem()) {
            viewPagerStatus = ViewPagerStatus.SYSTEM;
        }
        notifyMusicInfoChanged(item);
        mVpContain.setCurrentItem(item);
    }
    public void next() {
        int currentItem = mVpContain.getCurrentItem();
        // On the last track only a toast is shown and nothing is notified. Otherwise the smooth
        // scroll fires onPageSelected, which sends NEXT, and the disc of the page scrolled to is
        // started.
        if (currentItem == mMusicDatas.size() - 1) {
            // 已经是最后 一首了
            Toast.makeText(getContext(), "已经到达最后一首", Toast.LENGTH_SHORT).show();
        } else {
            mVpContain.setCurrentItem(currentItem + 1, true);
            playDiscAnimator(mVpContain.getCurrentItem());
        }
    }

    public void last() {
        int currentItem = mVpContain.getCurrentItem();
        // On the first track only a toast is shown. Otherwise the move sends LAST through
        // onPageSelected, and the previous disc starts.
        if (currentItem == 0) {
            Toast.makeText(getContext(), "已经到达第一首", Toast.LENGTH_SHORT).show();
        } else {
            mVpContain.setCurrentItem(currentItem - 1, true);
            playDiscAnimator(mVpContain.getCurrentItem());
        }
    }

    public boolean isPlaying() {
        return musicStatus == MusicStatus.PLAY;
    }

    /**
     * Events sent to onMusicChanged: PLAY and PAUSE come from playback changes, NEXT and LAST from
     * page selection.
     */
    public enum MusicChangedStatus {
        PLAY, PAUSE, NEXT, LAST, STOP
    }

    public enum MusicStatus {
        PLAY, PAUSE, STOP
    }

    /**
     * There is a single listener, and each notify method does nothing while it is null.
     */
    public interface IPlayInfo {
        void onMusicInfoChanged(String musicName, String musicAlbum);
        void onMusicPicChanged(Bitmap musicPicture);
        void onMusicChanged(MusicChangedStatus status);
    }


    /**
     * Pages are the views already built in mDiscLayouts. They are added on instantiate and removed
     * on destroy, so nothing is inflated here.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View discLayout = mDiscLayouts.get(position);
            container.addView(discLayout);
            return discLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View discLayout = (View) object;
            container.removeView(discLayout);
        }

        @Override
        public int getCount() {
            return mDiscLayouts.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, because
            // setMusicDataList replaces all views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
