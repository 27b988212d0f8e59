/*
 * Feeds notice items into an XMarqueeView, where each scrolling row shows a notice's title and
 * body. Tapping a row routes through ARouter to the in-app web page, passing that notice's title
 * and URL as extras.
 */
package com.melvivan.utman.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.NoticeList;
import com.stx.xmarqueeview.XMarqueeView;
import com.stx.xmarqueeview.XMarqueeViewAdapter;

import java.util.List;

/**
 * Description: 公告跑马灯适配器<br>
 */

public class NoticeMarqueeAdapter extends XMarqueeViewAdapter<NoticeList.NoticeListBean> {


    public NoticeMarqueeAdapter(List<NoticeList.NoticeListBean> datas) {
        super(datas);
    }

    @Override
    public View onCreateView(XMarqueeView parent) {
        // attachToRoot is false, so the marquee view itself decides where the inflated row is
        // added.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.main_user_needs_item, parent, false);
    }

    @Override
    public void onBindView(View parent, View view, final int position) {
        // 公告
        AppCompatTextView txtNeedTitle = view.findViewById(R.id.user_need_item_title);
        AppCompatTextView txtNeedContent = view.findViewById(R.id.user_need_item_desc);

        txtNeedTitle.setText(mDatas.get(position).getTitle());
        txtNeedContent.setText(mDatas.get(position).getBody());

        // The bind-time position is captured, so the click reads mDatas at that index when the row
        // is tapped.
        view.setOnClickListener(v -> openNotice(position, v));

    }

    /**
     * 打开公告
     */
    private void openNotice(int position, View v) {
        ARouter
                .getInstance()
                .build("/ui/activity/web")
                .withString("web_extra_title", mDatas.get(position).getTitle())
                .withString("web_extra_url", mDatas.get(position).getUrl())
                .navigation();
    }
}
