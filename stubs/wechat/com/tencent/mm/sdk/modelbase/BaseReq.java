// Stand-in for the WeChat SDK (not served here): only what the apps call.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
