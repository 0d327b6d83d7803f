/*
 * Gson model of one AR list: a tag that names its folder under arcontent, an expiry in epoch
 * seconds checked by ARCommon.clearCaches, and the targets that rebuildTargets gathers.
 */
package com.garvonor.arservice.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_ar_list implements Serializable
{
    @SerializedName("tag")
    public String tag;

    @SerializedName("name")
    public String name;

    @SerializedName("file")
    public String file;

    @SerializedName("file_a")
    public String file_a;

    @SerializedName("file_i")
    public String file_i;

    @SerializedName("ver")
    public Integer ver;

    @SerializedName("expdate")
    public Integer expdate;

    @SerializedName("targets")
    public ArrayList<Data_ar_target> targets;
}
