/*
 * Gson model of a server reply: a numeric code and a non-static inner data object holding a
 * message and one AR list.
 */
package com.garvonor.arservice.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_ar_data implements Serializable
{
    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public mydata data;

    public class mydata
    {
        @SerializedName("msg")
        public String msg;

        @SerializedName("arlist")
        public Data_ar_list arlist;

    }
}
