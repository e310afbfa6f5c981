/*
 * Contract for a share channel: a bound-account check and a share action.
 */
package com.tortavan.etaoke.manager.share;

public interface IShare {

    public boolean hasBinded();
    
    /***
     * 点击分享
     */
    public void onShare(String content);
}
