/*
 * Response wrapper whose nested data entry carries a url with hour and minute values; only getters
 * exist, so the fields are set outside this class.
 */
package com.solbeno.tutor.ui.bean;

public class SendVideoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        // doubles, so the caller's time * hour / minute divides as decimals
        private double hour;
        private double minute;

        public String getUrl() {
            return url;
        }

        public double getHour() {
            return hour;
        }

        public double getMinute() {
            return minute;
        }
    }
}
