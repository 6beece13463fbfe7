/*
 * Points the inherited JobsTest hooks at the airunfood shop home and, for a given order id, its
 * pay_weixin.html page.
 */
package com.ixvalia.airunfood;

import com.ixvalia.tests.JobsTest;

public class AirunfoodJobsTest extends JobsTest {
    @Override
    protected String shopUrl() {
        return "http://www.ab.example/xian-wechat/";
    }

    @Override
    protected String[] payPages(String oid) {
        return new String[] {"http://www.ab.example/xian-wechat/pay_weixin.html?oid=" + oid};
    }
}
