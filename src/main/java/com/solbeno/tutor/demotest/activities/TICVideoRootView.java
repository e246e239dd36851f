/*
 * Creates three fixed video views once and hands them out by user id: setUserId fills slot 0,
 * while onMemberEnter and onMemberLeave assign and free slots 1 and 2. A slot is visible only
 * while it is occupied. A view's user id is the only record of who owns it, and null marks a free
 * slot.
 */
package com.solbeno.tutor.demotest.activities;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

// A row of video slots: slot 0 is the local user, the others are lent to remote members.
public class TICVideoRootView extends LinearLayout {
    private static final int SLOTS = 3;
    private final List<TXCloudVideoView> views = new ArrayList<>();

    public TICVideoRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: at density 2 on a 1080 px wide screen, the margin is 20 px and each slot is 346
        // px wide and 280 px tall; adding 0.5f rounds dp values to the nearest pixel.
        int margin = (int) (10 * dm.density + 0.5f);
        for (int i = 0; i < SLOTS; i++) {
            TXCloudVideoView view = new TXCloudVideoView(context);
            view.setBackgroundColor(0xFF333333);
            // Only the local slot starts visible; remote slots stay hidden until assigned.
            view.setVisibility(i == 0 ? VISIBLE : INVISIBLE);
            LayoutParams lp = new LayoutParams((dm.widthPixels - 2 * margin) / SLOTS, (int) (140 * dm.density + 0.5f));
            lp.topMargin = margin;
            lp.leftMargin = margin;
            addView(view, lp);
            views.add(view);
        }
    }

    public void setUserId(String userId) {
        views.get(0).setUserId(userId);
    }

    public TXCloudVideoView getCloudVideoViewByIndex(int index) {
        return views.get(index);
    }

    /**
     * Compares with TextUtils.equals, so a null userId finds the first view with no user; returns
     * null when nothing matches.
     */
    public TXCloudVideoView getCloudVideoViewByUseId(String userId) {
        for (TXCloudVideoView view : views) {
            if (TextUtils.equals(view.getUserId(), userId)) return view;
        }
        return null;
    }

    /**
     * Reuses the user's existing slot, otherwise takes the first free slot from slot 1 on. Returns
     * null when both remote slots are taken, leaving that user without a view.
     */
    public TXCloudVideoView onMemberEnter(String userId) {
        TXCloudVideoView view = getCloudVideoViewByUseId(userId);
        for (int i = 1; view == null && i < SLOTS; i++) {
            if (views.get(i).getUserId() == null) view = views.get(i);
        }
        if (view != null) {
            view.setUserId(userId);
            view.setVisibility(VISIBLE);
        }
        return view;
    }

    public void onMemberLeave(String userId) {
        // Starts at 1 so the local slot is never freed.
        for (int i = 1; i < SLOTS; i++) {
            TXCloudVideoView view = views.get(i);
            if (TextUtils.equals(view.getUserId(), userId)) {
                view.setUserId(null);
                view.setVisibility(INVISIBLE);
            }
        }
    }
}
