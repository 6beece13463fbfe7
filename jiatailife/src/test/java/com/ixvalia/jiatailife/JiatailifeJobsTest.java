/*
 * Binds the shared JobsTest checks to this app's shop: the web shop's start address and the two
 * pages that start paying an order.
 */
package com.ixvalia.jiatailife;

import com.ixvalia.tests.JobsTest;

public class JiatailifeJobsTest extends JobsTest {
    @Override
    protected String shopUrl() {
        return "http://www.vegmkt.example/xian-wechat/payment/app/index.do";
    }

    @Override
    protected String[] payPages(String oid) {
        return new String[] {"http://www.vegmkt.example/xian-wechat/pay_app.html?oid=" + oid,
                "http://www.vegmkt.example/xian-wechat/pay_app_kb.html"};
    }
}
