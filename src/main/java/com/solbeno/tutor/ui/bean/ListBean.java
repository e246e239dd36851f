/*
 * Wraps a list of data entries, each holding an id and a music value; only getters exist, so
 * nothing in these classes sets the fields.
 */
package com.solbeno.tutor.ui.bean;

import java.util.List;

public class ListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String music;

        public String getId() {
            return id;
        }

        public String getMusic() {
            return music;
        }
    }
}
