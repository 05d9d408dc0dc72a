/*
 * Carries the query for one page of explore recipes, fixed at construction and read through
 * getters. The shorter constructor serves a fresh load.
 */
package com.dorvovan.myrecipes.models.event;

/**
 * One page of explore recipes: sort and the limits are sent as text, friendsarray may be null.
 */
public class ExploreRecipeEvent {

    private String userid, sort, limitDown, limitUp;
    private String[] friendsarray, lang;
    private boolean loadMore;

    /**
     * loadMore stays false: a fresh load.
     */
    public ExploreRecipeEvent(String userid, String sort, String limitDown, String limitUp,
                              String[] friendsarray, String[] lang) {
        // Delegates with loadMore false so that both constructors fill the fields in one place.
        this(userid, sort, limitDown, limitUp, friendsarray, lang, false);
    }

    public ExploreRecipeEvent(String userid, String sort, String limitDown, String limitUp,
                              String[] friendsarray, String[] lang, boolean loadMore) {
        this.userid = userid;
        this.sort = sort;
        this.limitDown = limitDown;
        this.limitUp = limitUp;
        // friendsarray and lang keep the caller's arrays rather than copies, so later changes to
        // those arrays show through the getters.
        this.friendsarray = friendsarray;
        this.lang = lang;
        // isLoadMore is the only way a receiver can tell this page from a fresh load.
        this.loadMore = loadMore;
    }

    public String getUserid() {
        return userid;
    }

    public String getSort() {
        return sort;
    }

    public String getLimitDown() {
        return limitDown;
    }

    public String getLimitUp() {
        return limitUp;
    }

    public String[] getFriendsarray() {
        return friendsarray;
    }

    public String[] getLang() {
        return lang;
    }

    public boolean isLoadMore() {
        return loadMore;
    }
}
