/*
 * Outer class with no members of its own; it holds ImageBean, a serializable pair of a title image
 * and an image string with getters and setters.
 */
package com.solbeno.tutor.ui.bean;

import java.io.Serializable;

public class WebInfoBean {

    public static class ImageBean implements Serializable {
        private String title_image;
        private String image;

        public String getTitle_image() {
            return title_image;
        }

        public void setTitle_image(String title_image) {
            this.title_image = title_image;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
