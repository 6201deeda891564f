/*
 * Gives each screen of the app a fixed screen name string, which getValue exposes through the
 * Analytics.IScreenType interface. Each constant passes its string to the private constructor,
 * which stores it in one final field, so the mapping cannot change at runtime. NO_DATA, CITY and
 * LOG_EDIT carry null instead of a name, so getValue can return null. Names are not unique:
 * PHONE_FINDER and PHONE_FINDER_SETTING share "Phone finder settings", and LOG_PHOTO and TRIMMING
 * share "Trimming", so a name alone does not always identify the constant.
 */
package com.dradania.watchplus.activity;

import com.dradania.gshockplus.analytics.Analytics;

/**
 * Activities pass one of these constants to their base class constructor, as PhoneFinderActivity
 * and SoundListActivity do. Adding a screen means adding a constant here with its name string. The
 * strings are free text with mixed styles: spaces, camel case, underscores and lower case.
 */
public enum ScreenType implements Analytics.IScreenType {
    // なし
    NO_DATA(null),
    // 起動時
    /** スプラッシュ. */
    SPLASH("Splash"),
    /** 利用規約. */
    TERMS_OF_USE("Terms of Use"),
    /** プライバシーポリシー. */
    PRIVACY_NOTICE("Privacy Notice"),
    /** 同意(プライバシーポリシー). */
    CHANGE_AGREEMENT_TO_PRIVACY_NOTICE("Change agreement to privacy notice"),
    /** 暗号化の確認. */
    CHECK("Check"),
    /** 機種選択(G-SHOCK, MULTI-FRMAE). */
    BRAND_MODEL_SELECT("BrandModelSelect"),
    /** 機種選択(EDIFICE). */
    EDIFICE_MODEL_SELECT("EdificeModelSelect"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_NEW_SHEEN("BTOnGuideNew_SHEEN"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_NEW_EDIFICE("BTOnGuideNew_EDIFICE"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_REGISTERED_SHB100("BTOnGuideRegistered_SHB100"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_REGISTERED_SHB200("BTOnGuideRegistered_SHB200"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_REGISTERED_EQB500("BTOnGuideRegistered_EQB500"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_REGISTERED_EQB510("BTOnGuideRegistered_EQB510"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_REGISTERED_ECB500("BTOnGuideRegistered_ECB500"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_REGISTERED_EQB600("BTOnGuideRegistered_EQB600"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_REGISTERED_EQB700("BTOnGuideRegistered_EQB700"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_REGISTERED_EQB501("BTOnGuideRegistered_EQB501"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_REGISTERED_EQB800("BTOnGuideRegistered_EQB800"),
    /** Bluetooth接続説明. */
    BT_ON_GUIDE_REGISTERED_EQB900("BTOnGuideRegistered_EQB900"),
    /** 接続中. */
    CONNECTING("Connecting"),
    /** 接続後. */
    CONNECTED("Connected"),
    /** BT OFF. */
    BT_OFF("BTOff"),
    // 管理・詳細ページ
    /** 管理・詳細情報ページ. */
    MANAGEMENT_WATCH_DETAIL("Watch detail"),
    /** 設定ページ. */
    SETTINGS("Settings"),
    /** 接続履歴ページ. */
    PAIRED_WATCH("Previously registered watch"),
    /** 別の時計に繋ぐ ページ. */
    CONNECT_ANOTHER_WATCH("Connect to a different watch"),
    /** アプリ情報ページ. */
    ABOUT("About CASIO WATCH+"),
    /** ソフトウェア使用許諾契約書. */
    USER_LICENCE_AGREEMENT("User Licence Agreement"),
    /** ライセンス. */
    LICENSES("Licenses"),
    /** ライセンス(Apache). */
    LICENSE_APACHE("Apache License"),
    /** ライセンス(JSON) */
    LICENSE_JSON("JSON License"),
    /** CASIO. */
    CASIO("CASIO"),
    /** ログ. */
    LOGS("Logs"),
    /** Global Time Sync Logs. */
    GLOBAL_TIME_SYNC_LOGS("Global Time Sync Logs"),
    /** Connection Logs. */
    CONNECTION_LOGS("Connection Logs"),
    /** Bluetooth API. */
    BLUETOOTH_API("Bluetooth API"),
    /** China Support. */
    CHINA_SUPPORT("China Support"),
    // アラーム設定
    /** アラーム設定. */
    ALARM("Alarm"),
    /** アラーム設定(Gショック). */
    ALARM_SETTINGS_ALARM1("Alarm1"),
    /** アラーム設定(Gショック). */
    ALARM_SETTINGS_ALARM2("Alarm2"),
    /** アラーム設定(Gショック). */
    ALARM_SETTINGS_ALARM3("Alarm3"),
    /** アラーム設定(Gショック). */
    ALARM_SETTINGS_ALARM4("Alarm4"),
    /** アラーム設定(Gショック). */
    ALARM_SETTINGS_ALARM5("Alarm5"),
    /** タイマー. */
    TIMER("Timer"),
    // 世界時刻
    /** 世界時刻. */
    WORLD_TIME("World time"),
    /** 世界時刻編集. */
    CITY(null),
    /** 世界時刻都市設定. */
    CITY_SETTING("Select city"),
    // 基本設定
    /** 基本設定. */
    BASIC_SETTINGS("Basic settings"),
    /** リンクロスアラート. */
    LINK_LOSS_ALERT("Link loss alert"),
    /** メール. */
    MAIL("Mail"),
    /** メールアカウント設定. */
    MAIL_ACCOUNT("Account"),
    /** メールを定期的にチェック設定. */
    INTERVAL("Interval"),
    /** スマートフォンさがすの設定. */
    PHONE_FINDER("Phone finder settings"),
    /** どこでもさがすの設定. */
    PHONE_FINDER_SETTING("Phone finder settings"),
    /** サウンドの一覧. */
    SOUND_LIST("Sound list"),
    // ログ画面
    /** データボックス. */
    DATABOX("Data Box"),
    /** ログの一覧. */
    LOG_LIST("Log list"),
    /** ログの詳細. */
    LOG_DETAIL("Log detail"),
    /** ログの全項目. */
    LOG_ALL_DATA("ALL DATA"),
    /** ログの編集. */
    LOG_EDIT(null),
    /** ログのトリミング. */
    LOG_PHOTO("Trimming"),
    // デモモード画面
    /** デモモード. */
    DEMO_MODE("Demo mode"),
    // Edificeトップ画面
    /** EDIFACEセンタートップ画面. */
    EDF_TOP("EDIFICE_HOME"),
    /** EDIFICE ストップウォッチ. */
    STOPWATCH("Stopwatch"),
    /** EDIFICE アラームリスト. */
    ALARM_SELECT("alarm_list"),
    /** EDIFICE 回路リスト. */
    CIRCUIT_LIST("Select circuit"),
    /** 時刻の調整(EDIFICE). */
    DAILY_TIME_ADJUSTMENT("Time adjustment"),
    /** 時計の針補正. */
    HAND_SET("Adjusting home positions"),
    /** メール確認. */
    EDF_MAIL("Check Emails"),
    // ガイド画面
    /** 使い方. */
    GUIDE("Guide"),
    /** サマータイムページ. */
    SUMMER_TIME_SETTINGS("Summer time setting"),
    /** サマータイムページ. */
    SUMMER_TIME_SETTING_FOR_HOME_TIME("Summer time setting for home time"),
    /** ドラムロールのプレビュー. */
    PREVIEW("Preview"),
    /** 接続時間設定. */
    SET_CONNECTION_TIME("Set the time for connecting to this app"),
    /** 時計の設定. */
    WATCH_SETTINGS("Watch settings"),
    /** SHEEN　トップ画面. */
    SHE_TOP("SHEEN_HOME"),
    /** 世界時刻・世界地図. */
    WORLDTIME_WORLDMAP("Worldtime_Worldmap"),
    /** 世界時刻・Current City. */
    WORLDTIME_CURRENT_CITY("Worldtime_CurrentCity"),
    /** 世界時刻・CitySearch. */
    WORLDTIME_CITY_SEARCH("Worldtime_CitySearch"),
    /** アプリデザイン設定. */
    SET_APP_DESIGN("Set app design"),
    /** ハウスホールドタイム設定. */
    RESIDENCE_SETTINGS("ResidenceSettings"),
    /** 画像編集. */
    TRIMMING("Trimming"),
    /** 背景設定. */
    SET_COLOR_THEME("Set color theme"),

    // ヘルプ.
    HELP_TOP("Help"),
    /**
     * The help constants use the full English heading text of each help topic as the screen name,
     * so editing a heading here also changes the reported name.
     */
    HELP_CHANGED_OTHER_PHONE("If you change the model of a smartphone"),
    HELP_USES_LOCATION_INFORMATION("About setting of \"Location Service\""),
    HELP_SET_TO_POWER_SAVING("When the smartphone is set to the power saving mode"),
    HELP_CONNECT_ON_BACKGROUND("You cannot connect when the app is in the background state. Automatic time adjustment is not performed."),
    HELP_CONNECTED_OTHER_PHONE("If the watch has been connected to a different phone"),
    HELP_CONNECTED_OTHER_WATCH("If this app has been connected to a different watch"),
    HELP_REPAIRING("Clear the pairing information and then pair the devices again"),
    HELP_CLEAR_WATCH_PAIRING("Clearing Pairing Information from the Watch"),
    HELP_CLEAR_APP_PAIRING("Clearing Pairing Information from this App"),
    HELP_FAIL_PAIRING("If pairing is unsuccessful"),
    HELP_FAIL_CONNECT_ANDROID("When you are unable to establish a connection with the watch after updating the Android OS"),
    /**
     * The semicolon ends the constant list; new constants must go before it, and the field and
     * methods must stay after it.
     */
    HELP_REINSTALL("Delete and reinstall this application");

    /**
     * The screen name for this constant, set once at construction. It is null for NO_DATA, CITY
     * and LOG_EDIT.
     */
    private final String mValue;

    /**
     * Enum constructors are implicitly private, so constants declared above are the only way to
     * create values.
     */
    private ScreenType(final String value) {
        mValue = value;
    }

    /**
     * スクリーン名の文字列を返します.
     * 
     * @return スクリーン名の文字列
     */
    @Override
    public String getValue() {
        // Returns the stored string unchanged, including null for the three unnamed constants.
        return mValue;
    }
}
