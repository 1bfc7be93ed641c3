package com.baidu.shenbian.control;

/**
 * 旧版本（NbActionController / ModelCallBack）使用的缓存回复，与actioncontroller中的相同
 */
public class CacheHttpResponse extends com.baidu.shenbian.actioncontroller.CacheHttpResponse {
}
