package com.sydavex.app.service;

import com.igexin.sdk.PushService;

/**
 * 继承 PushService 开发自己的推送服务
 */
public class MyPushService extends PushService {
}
