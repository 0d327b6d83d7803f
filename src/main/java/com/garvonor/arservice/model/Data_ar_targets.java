/*
 * Gson root object of targets.json, holding all targets under the JSON key images.
 */
package com.garvonor.arservice.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_ar_targets implements Serializable {
    @SerializedName("images")
    public ArrayList<Data_ar_target> targetlist;
}
