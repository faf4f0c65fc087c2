/*
 * Response wrapper holding an rc code, a message and a nested data object whose only content is a
 * list of CategoryListBean items; only the getters give read access.
 */
package com.by.happydogup.bean;

import java.util.List;

public class OnlineMusic {

    private int rc;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public int getRc() {
        return rc;
    }


    public static class DataBean {
        private List<CategoryListBean> categoryList;

        public List<CategoryListBean> getCategoryList() {
            return categoryList;
        }
    }
}
