package com.dradania.gshockplus.application;

/**
* Twitterユーザー情報記憶クラスです。
*/
public final class TwitterAccountInfo extends SnsAccountInfoBase {

    /**
    * Twitter profile id
    */
    private long mUserId = 0l;

    /**
    * oauth access token secret
    */
    private String mOathAccessTokenSecret = ZERO_STRING;

    /**
    * TwitterユーザーのIDを設定します。
    * @param aUserId Twitterユーザー　プロフィール ID
    */
    public void setUserId(long aUserId) {
        mUserId = aUserId;
    }

    /**
    * TwitterユーザーのIDを取得します。
    * @return Twitterユーザー　プロフィール ID
    */
    public long getUserId() {
        return mUserId;
    }

    /**
    * Access Token Secret を設定します。
    * @param aTokenSecret ACCESS TOKEN SECRET
    */
    public void setAccessTokenSecret(String aTokenSecret) {
        mOathAccessTokenSecret = aTokenSecret;
    }

    /**
    * Access Token Secret を返します。
    * @return Oauth Access Token Secretです。
    */
    public String getAccessTokenSecret() {
        return mOathAccessTokenSecret;
    }
}
