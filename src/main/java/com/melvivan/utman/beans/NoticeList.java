package com.melvivan.utman.beans;

import java.util.List;

/**
 * Notices shown in the main screen's marquee; a tap opens the notice's page.
 */
public class NoticeList {

    private List<NoticeListBean> noticeList;

    public List<NoticeListBean> getNoticeList() {
        return noticeList;
    }

    public static class NoticeListBean {

        private String title;
        private String body;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getUrl() {
            return url;
        }
    }
}
