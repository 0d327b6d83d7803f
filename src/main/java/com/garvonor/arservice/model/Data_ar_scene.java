/*
 * Gson model of one scene entry in arscenes.json, which ARCommon.loadScenes returns as a list and
 * findScene matches by tag.
 */
package com.garvonor.arservice.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_ar_scene implements Serializable {
    @SerializedName("tag")
    public String tag;
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    @SerializedName("image")
    public String image;
    @SerializedName("ver")
    public int ver;
    @SerializedName("size")
    public int size;
}
