/*
 * Gson root of arscenes.json: a code and an inner data object whose list field is what
 * ARCommon.loadScenes returns.
 */
package com.garvonor.arservice.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_ar_scenes implements Serializable {
    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public mydata data;

    public class mydata
    {
        @SerializedName("msg")
        public String msg;

        @SerializedName("list")
        public ArrayList<Data_ar_scene> list;

    }
}
