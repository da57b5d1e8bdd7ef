/*
 * Names shared by the persistence code: three table names with their columns, and string keys for
 * stored settings, tokens and push state. As interface fields, all are implicitly public static
 * final, so classes can read them qualified or, by implementing the interface, without
 * qualification. Changing any value makes data already saved under the old string unreachable.
 */
package com.hp.smartmobile.config;

public interface StorageConfig {

    /**
     * PushMsg table fields
     */
    public static final String TABLE_PUSHMSG        = "PUSHMSG";
    /**
     * Several column names repeat across tables (STATUS, TYPE, DATA), so SQL that joins these
     * tables has to qualify them with the table name.
     */
    public static final String COL_PUSHMSG_UUID         = "_UUID";
    public static final String COL_PUSHMSG_STATUS       = "STATUS";
    public static final String COL_PUSHMSG_CREATETIME   = "CREATETIME";
    public static final String COL_PUSHMSG_MOBI         = "MOBI";
    public static final String COL_PUSHMSG_TYPE         = "TYPE";
    public static final String COL_PUSHMSG_DATA         = "DATA";
    public static final String COL_PUSHMSG_ALERT         = "ALERT";
    /**
     * App table fields
     */
    public static final String TABLE_APP            = "APP";
    /**
     * APP shares the STATUS text with PUSHMSG, so the same string addresses different data
     * depending on the table.
     */
    public static final String COL_APP_ID               = "ID";
    public static final String COL_APP_LABEL            = "LABEL";
    public static final String COL_APP_CATEGORY         = "CATEGORY";
    public static final String COL_APP_VERSION          = "VERSION";
    public static final String COL_APP_LANG             = "LANG";
    public static final String COL_APP_ICON             = "ICON";
    /**
     * DESC is an SQL keyword, as in ORDER BY ... DESC, so statements that use this column name
     * must quote it.
     */
    public static final String COL_APP_DESC             = "DESC";
    public static final String COL_APP_PATH             = "PATH";
    public static final String COL_APP_STATUS           = "STATUS";
    public static final String COL_APP_EXTENDS          = "EXTENDS";
    public static final String COL_APP_UPDATE_TIME  	= "UPDATE_TIME";
    
    /**
     * Eventlog Fields
     */
    public static final String TABLE_EVENTLOG        = "EVENTLOG";
    /**
     * Each EVENTLOG row carries user, device and app ids; its TYPE and DATA columns use the same
     * text as the PUSHMSG ones.
     */
    public static final String COL_EVENTLOG_UUID    = "LOGUUID";
    public static final String COL_EVENTLOG_USERID  = "USERID";
    public static final String COL_EVENTLOG_DEVICEID  = "DEVICEID";
    public static final String COL_EVENTLOG_APPID   = "APPID";
    public static final String COL_EVENTLOG_TYPE    = "TYPE";
    public static final String COL_EVENTLOG_DATA    = "DATA";
    /**
     * Each table names its time column differently: CREATETIME, UPDATE_TIME and TS.
     */
    public static final String COL_EVENTLOG_TS      = "TS";
    
    /**
     * Keys
     */
    public static final String KEY_PUSH_SERVER_ADDRESS          = "MOBI_PUSH_SERVER_ADDRESS";
    /**
     * Key values follow no single pattern: some add a MOBI_ or EMAP_ prefix to part of the
     * constant's name, others are lower-case, so lookups must use the value and not the constant
     * name.
     */
    public static final String KEY_PUSH_SERVER_PORT             = "MOBI_PUSH_SERVER_PORT";
    public static final String KEY_APP_VERSION                  = "APP_VERSION";
    public static final String KEY_CONTAINNER_VERSION           = "CONTAINNER_VERSION";
    public static final String KEY_SERVER_PROTOCAL              = "MOBI_SERVER_PROTOCAL";
    public static final String KEY_SERVER_ROOT_URL              = "MOBI_SERVER_ROOT_URL";
    public static final String KEY_SERVICE_DOWNLOAD_EXTERNAL_PATH = "MOBI_SERVICE_DOWNLOAD_EXTERNAL_PATH";
    public static final String KEY_SEARCHLIST_CHOICE            = "SEARCHLIST_CHOICE";
    public static final String KEY_LOG_LEVEL                    = "EMAP_LOG_LEVEL";
    public static final String KEY_LOG_MAX_BACKUP               = "EMAP_LOG_MAX_BACKUP";
    /**
     * This group uses eight suffixes under one lower-case prefix (nick, name, token, expires_in,
     * refresh_token, open_id, open_key, omas_token); the access-token value ends in _token, not
     * _access_token.
     */
    public static final String KEY_DOUBAN_NICK                  = "douban_nick";
    public static final String KEY_DOUBAN_NAME                  = "douban_name";
    public static final String KEY_DOUBAN_ACCESS_TOKEN          = "douban_token";
    public static final String KEY_DOUBAN_EXPIRES_IN            = "douban_expires_in";
    public static final String KEY_DOUBAN_REFRESH_TOKEN         = "douban_refresh_token";
    public static final String KEY_DOUBAN_OPEN_ID               = "douban_open_id";
    public static final String KEY_DOUBAN_OPEN_KEY              = "douban_open_key";
    public static final String KEY_DOUBAN_OMAS_TOKEN            = "douban_omas_token";

    /**
     * Same eight-key layout as the previous group, under its own prefix.
     */
    public static final String KEY_RENREN_NICK                  = "renren_nick";
    public static final String KEY_RENREN_NAME                  = "renren_name";
    public static final String KEY_RENREN_ACCESS_TOKEN          = "renren_token";
    public static final String KEY_RENREN_EXPIRES_IN            = "renren_expires_in";
    public static final String KEY_RENREN_REFRESH_TOKEN         = "renren_refresh_token";
    public static final String KEY_RENREN_OPEN_ID               = "renren_open_id";
    public static final String KEY_RENREN_OPEN_KEY              = "renren_open_key";
    public static final String KEY_RENREN_OMAS_TOKEN            = "renren_omas_token";
    
    /**
     * These values equal their constant names, double underscore included.
     */
    public static final String KEY_MAP__LAT                     = "KEY_MAP__LAT";
    public static final String KEY_MAP__LON                     = "KEY_MAP__LON";
    public static final String KEY_MAP__EXPIRES_IN              = "KEY_MAP__EXPIRES_IN";
    
    /**
     * This group adds a current-time key whose value, unlike the rest of the group, is upper-case
     * and equal to its constant name.
     */
    public static final String KEY_TENCENT_WEIBO_CURENTTIME     = "KEY_TENCENT_WEIBO_CURENTTIME";
    public static final String KEY_TENCENT_WEIBO_ACCESS_TOKEN   = "tencent_weibo_token";
    public static final String KEY_TENCENT_WEIBO_EXPIRES_IN     = "tencent_weibo_expires_in";
    public static final String KEY_TENCENT_WEIBO_REFRESH_TOKEN  = "tencent_weibo_refresh_token";
    public static final String KEY_TENCENT_WEIBO_NICK           = "tencent_weibo_nick";
    public static final String KEY_TENCENT_WEIBO_NAME           = "tencent_weibo_name";
    public static final String KEY_TENCENT_WEIBO_OPEN_ID        = "tencent_weibo_open_id";
    public static final String KEY_TENCENT_WEIBO_OPEN_KEY       = "tencent_weibo_open_key";
    public static final String KEY_TENCENT_WEIBO_OMAS_TOKEN     = "tencent_weibo_omas_token";
    
    /**
     * Same eight-key layout as the earlier groups, with no current-time key.
     */
    public static final String KEY_TENCENT_WEIXIN_ACCESS_TOKEN   = "tencent_weixin_token";
    public static final String KEY_TENCENT_WEIXIN_EXPIRES_IN     = "tencent_weixin_expires_in";
    public static final String KEY_TENCENT_WEIXIN_REFRESH_TOKEN  = "tencent_weixin_refresh_token";
    public static final String KEY_TENCENT_WEIXIN_NICK           = "tencent_weixin_nick";
    public static final String KEY_TENCENT_WEIXIN_NAME           = "tencent_weixin_name";
    public static final String KEY_TENCENT_WEIXIN_OPEN_ID        = "tencent_weixin_open_id";
    public static final String KEY_TENCENT_WEIXIN_OPEN_KEY       = "tencent_weixin_open_key";
    public static final String KEY_TENCENT_WEIXIN_OMAS_TOKEN     = "tencent_weixin_omas_token";
    
    /**
     * Again the eight-key layout, under its own prefix.
     */
    public static final String KEY_TENCENT_QQ_ACCESS_TOKEN      = "tencent_qq_token";
    public static final String KEY_TENCENT_QQ_EXPIRES_IN        = "tencent_qq_expires_in";
    public static final String KEY_TENCENT_QQ_REFRESH_TOKEN     = "tencent_qq_refresh_token";
    public static final String KEY_TENCENT_QQ_NICK              = "tencent_qq_nick";
    public static final String KEY_TENCENT_QQ_NAME              = "tencent_qq_name";
    public static final String KEY_TENCENT_QQ_OPEN_ID           = "tencent_qq_open_id";
    public static final String KEY_TENCENT_QQ_OPEN_KEY          = "tencent_qq_open_key";
    public static final String KEY_TENCENT_QQ_OMAS_TOKEN        = "tencent_qq_omas_token";
    
    /**
     * Only three keys here: token, expiry and a uid in place of the open id and open key.
     */
    public static final String KEY_WEIBO_ACCESS_TOKEN           = "weibo_token";
	public static final String KEY_WEIBO_EXPIRES_IN             = "weibo_expires_in";
	public static final String KEY_WEIBO_UID                    = "weibo_uid";
	
	/**
	 * The MQTT keys are bare words without the prefix the constants carry, so keeping them
	 * distinct rests on the words alone.
	 */
	public static final String KEY_MQTT_FORCE                   = "force";
	public static final String KEY_MQTT_MAS                     = "mas_name";
	public static final String KEY_MQTT_MASREGISTER             = "mas_register_path";
	public static final String KEY_MQTT_MASUNREGISTER           = "mas_unregister_path";
	public static final String KEY_MQTT_MASSESSION              = "session";
	public static final String KEY_MQTT_APPID                   = "app_id";
	public static final String KEY_MQTT_BPORT                   = "broker_port";
	public static final String KEY_MQTT_BROKER                  = "broker_name";
	/**
	 * Running and stopped are separate keys; nothing here keeps them consistent with each other,
	 * so that is left to the code that writes them.
	 */
	public static final String KEY_MQTT_ISRUNNING               = "running";
	public static final String KEY_MQTT_ISSTOP                  = "push_stop";
	public static final String KEY_MQTT_MASPROTOCOL             = "mas_protocol";
}
