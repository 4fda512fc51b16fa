/*
 * Serializable gift record whose name, photo and URL fields Gson maps to the same-named JSON keys.
 */
package com.landevia.boonboompass.Objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Gift implements Serializable {
    @SerializedName("gif_name")
    public String gif_name;
    @SerializedName("gif_photo")
    public String gif_photo;

    @SerializedName("gif_url")
    public String gif_url;

}
