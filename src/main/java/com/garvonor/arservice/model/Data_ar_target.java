/*
 * Gson model of one recognition target: its name, media file names, int flags, scale, version and
 * link fields, as stored in targets.json and inside each AR list.
 */
package com.garvonor.arservice.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_ar_target implements Serializable {
    @SerializedName("name")
    public String name;

    @SerializedName("image")
    public String image;

    @SerializedName("video")
    public String video;

    @SerializedName("audio")
    public String audio;

    @SerializedName("notouch")
    public int notouch;

    @SerializedName("animation")
    public int animation;

    @SerializedName("rotation")
    public int rotation;

    @SerializedName("loop")
    public int loop;

    @SerializedName("rising")
    public int rising;

    @SerializedName("autolock")
    public int autolock;

    @SerializedName("media")
    public int media;

    @SerializedName("scale")
    public float scale;

    @SerializedName("ver")
    public int ver;

    @SerializedName("url_label")
    public String url_label;

    @SerializedName("url")
    public String url;

    @SerializedName("hole")
    public int hole;

    @SerializedName("transparent")
    public int transparent;

    @SerializedName("nopbr")
    public int nopbr;

    @SerializedName("file_a")
    public String file_a;

    @SerializedName("file_i")
    public String file_i;

    /**
     * Has no SerializedName, so Gson reads and writes it under its field name;
     * ARCommon.saveTargets and rebuildTargets set it to the owning list's tag, just as they
     * overwrite image and video with paths derived from that tag and the target name.
     */
    public String arlist_tag;
}
