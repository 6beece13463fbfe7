// Stand-in for the WeChat SDK and an installed WeChat (not served here; WeChat Pay is a billing
// service). It answers every pay request unpaid, as WeChat does when the user backs out: it starts
// the calling app's <package>.wxapi.WXPayEntryActivity with a response of errCode -2 (cancelled).
// The answer also carries the fields of the request it answers, so that the caller can see them.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    /** The API level of the stand-in WeChat: the first one that supports pay. */
    private static final int SUPPORTED_API = 0x22000001;
    private static final int ERR_USER_CANCEL = -2;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Only a null or empty id is refused here; the real SDK's registerApp also returns
                // false when WeChat is not installed.
                return id != null && id.length() > 0;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORTED_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent answer = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("type", req.getType())
                        .putExtra("errCode", ERR_USER_CANCEL);
                if (req instanceof PayReq) {
                    PayReq pay = (PayReq) req;
                    answer.putExtra("appId", pay.appId).putExtra("partnerId", pay.partnerId)
                            .putExtra("prepayId", pay.prepayId).putExtra("nonceStr", pay.nonceStr)
                            .putExtra("timeStamp", pay.timeStamp).putExtra("packageValue", pay.packageValue)
                            .putExtra("sign", pay.sign);
                }
                context.startActivity(answer);
                // Always true here, even for a request with empty fields; the real SDK's sendReq
                // returns false when the request's checkArgs fails.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                final int type = intent.getIntExtra("type", 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra("errCode", 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
