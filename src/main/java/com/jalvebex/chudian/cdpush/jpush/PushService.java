/*
 * Extends JPush's JCommonService without adding or overriding any member.
 */
package com.jalvebex.chudian.cdpush.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
