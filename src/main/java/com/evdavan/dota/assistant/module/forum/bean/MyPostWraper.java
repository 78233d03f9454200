/*
 * Gson target for a page of the user's own threads. It reads the "tpp" count and the
 * "forum_threadlist" array.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPostWraper {

    @Expose
    @SerializedName("tpp")
    public int pageNumber;

    @Expose
    @SerializedName("forum_threadlist")
    public List<Post> posts;

    @Override
    public String toString() {
        // Used for logging. Each Post in the list prints with Object's default toString.
        return "MyPostWraper [posts=" + posts + ", pageNumber=" + pageNumber + "]";
    }

}
