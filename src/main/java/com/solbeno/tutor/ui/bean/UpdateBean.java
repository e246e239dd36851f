/*
 * Serializable holder of a token, user id, tit, id and video path, so it can be put into an Intent
 * extra; only id and videoPath have setters.
 */
package com.solbeno.tutor.ui.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {
    private String token;
    private String userId;
    private String tit;
    private String id;
    private String videoPath;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getTit() {
        return tit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
