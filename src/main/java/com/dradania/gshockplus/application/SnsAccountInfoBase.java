package com.dradania.gshockplus.application;

/**
* アプリ間の紐づけ情報管理クラスの基底クラスです。
*/
public class SnsAccountInfoBase {

    /** ZERO 文字列 */
    public static final String ZERO_STRING = "0";

    /** <i>source</i> param */
    public static final String PARAM_SOURCE = "source";
    /** <i>uid</i> param */
    public static final String PARAM_UID = "uid";
    /** <i>since_id</i> param */
    public static final String PARAM_SINCE_ID = "since_id";
    /** <i>count</i> param */
    public static final String PARAM_COUNT = "count";

    /**
    * Twitter / Facebookユーザー名
    * (表示名)
    */
    private String mUserName = null;

    /**
    * Oauth Access Token
    * Twitterで言うところの oauth_token 、Facebookで言うところの access_token
    */
    private String mOathAccessToken = ZERO_STRING;

    /**
    * ユーザーネームを設定します。
    * @param aUserName User Name
    */
    public void setUserName(String aUserName) {
        mUserName = aUserName;
    }

    /**
    * ユーザーネームを取得します。
    * @return User Name
    */
    public String getUserName() {
        return mUserName;
    }

    /**
    * アクセストークンを設定します。
    * @param aToken oauth access token
    */
    public void setAccessToken(String aToken) {
        mOathAccessToken = aToken;
    }

    /**
    * アクセストークンを取得します。
    * @return Oauth Access Token
    */
    public String getAccessToken() {
        return mOathAccessToken;
    }
}
