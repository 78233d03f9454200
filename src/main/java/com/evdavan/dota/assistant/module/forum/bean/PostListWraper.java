/*
 * Gson target for a page of forum threads. It reads the "forum_threadlist" array and the "perpage"
 * count.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostListWraper {

    @Expose
    @SerializedName("forum_threadlist")
    public List<Post> posts;

    /**
     * 一页的帖子数
     */
    @Expose
    @SerializedName("perpage")
    private int totalNumber;

    /**
     * Returns the value read from "perpage".
     */
    public int getTotalNumber() {

        return totalNumber;
    }

    @Override
    public String toString() {
        // Prints only the list. totalNumber is left out.
        return "PostListWraper [posts=" + posts + "]";
    }
}
