package com.garrono.tssps.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 包装一个BaseAdapter：每一行第一次出现时从底部滑入
 */
public class SwingBottomInAnimationAdapter extends BaseAdapter {

    private static final long DURATION = 300;
    private final BaseAdapter mAdapter;
    private final SparseBooleanArray mShown = new SparseBooleanArray();
    // Row view -> its running animation, so a recycled row can be stopped.
    private final Map<View, Animator> mAnimators = new HashMap<>();
    private long mInitialDelayMillis;
    private long mFirstAnimationTime = -1;
    private AbsListView mAbsListView;

    public SwingBottomInAnimationAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void setInitialDelayMillis(long millis) {
        mInitialDelayMillis = millis;
    }

    public void setAbsListView(AbsListView listView) {
        mAbsListView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mAdapter.getView(position, convertView, parent);
        Animator running = mAnimators.remove(view);
        if (running != null) running.cancel();
        view.setTranslationY(0);
        if (!mShown.get(position)) {
            mShown.put(position, true);
            long now = SystemClock.uptimeMillis();
            if (mFirstAnimationTime < 0) mFirstAnimationTime = now;
            // Rows of the first screen wait for the initial delay; later rows start at once.
            long delay = Math.max(0, mFirstAnimationTime + mInitialDelayMillis - now);
            int height = mAbsListView != null && mAbsListView.getHeight() > 0 ? mAbsListView.getHeight() : parent.getHeight();
            final View row = view;
            final ObjectAnimator animator = ObjectAnimator.ofFloat(row, "translationY", height, 0);
            animator.setDuration(DURATION);
            animator.setStartDelay(delay);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimators.remove(row, animator);
                }
            });
            view.setTranslationY(height);
            mAnimators.put(view, animator);
            animator.start();
        }
        return view;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }
}
