package com.melvivan.utman.beans;

import java.util.List;

/**
 * The games the controller supports: package name and the server's game id.
 */
public class GameWhiteList {

    private List<WhiteListBean> whiteList;

    public List<WhiteListBean> getWhiteList() {
        return whiteList;
    }

    public static class WhiteListBean {

        private int id;
        private String pkg;

        public int getId() {
            return id;
        }

        public String getPkg() {
            return pkg;
        }
    }
}
