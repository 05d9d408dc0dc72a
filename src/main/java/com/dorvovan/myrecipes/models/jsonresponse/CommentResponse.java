/*
 * Response holding a Comment array read from the JSON key comments, the same key that
 * CommentNotifyResponse uses for its own element type.
 */
package com.dorvovan.myrecipes.models.jsonresponse;

import com.google.gson.annotations.SerializedName;
import com.dorvovan.myrecipes.models.object.Comment;

public class CommentResponse extends Response {

    @SerializedName("comments")
    private Comment[] mComments;

    /**
     * Leaves mComments null; the three-argument form sets it directly.
     */
    public CommentResponse(int success, String message) {
        super(success, message);
    }

    public CommentResponse(int success, String message, Comment[] comments) {
        super(success, message);
        mComments = comments;
    }

    public Comment[] getmComments() {
        return mComments;
    }

    public void setmComments(Comment[] mComments) {
        this.mComments = mComments;
    }
}
