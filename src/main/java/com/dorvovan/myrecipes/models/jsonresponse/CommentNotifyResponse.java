/*
 * Response holding a CommentNotify array read from the JSON key comments.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.CommentNotify;

public class CommentNotifyResponse extends Response {

    @SerializedName("comments")
    private CommentNotify[] mCommentsNotify;

    /**
     * This is the only constructor, and it leaves mCommentsNotify null, so the array is filled
     * only by Gson or by setmCommentsNotify.
     */
    public CommentNotifyResponse(int success, String message) {
        super(success, message);
    }

    public CommentNotify[] getmCommentsNotify() {
        return mCommentsNotify;
    }

    public void setmCommentsNotify(CommentNotify[] mCommentsNotify) {
        this.mCommentsNotify = mCommentsNotify;
    }
}
