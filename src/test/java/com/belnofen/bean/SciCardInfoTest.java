/*
 * Fills a SciCardInfo in one setSciCardInfo call, then checks its toString text and the debug log
 * that setName writes.
 */
package com.belnofen.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SciCardInfoTest {

    @Test
    public void recordPrintsItsFieldsOnLabelledLines() {
        SciCardInfo info = new SciCardInfo();
        info.setSciCardInfo("张三", "北京市东城区", "男", "110101199003071234", "19900307", "A12345678",
                "20200115", "20300115", "3.00", "汉族", "110100", "86110100");

        assertEquals("姓名: 张三\n"
                + "地址: 北京市东城区\n"
                + "性别: 男\n"
                + "民族: 汉族\n"
                + "出生日期: 19900307\n"
                + "发证日期: 20200115\n"
                + "有效日期: 20300115\n"
                + "卡号: A12345678\n"
                + "社会保障号码: 110101199003071234\n"
                + "城市代码: 110100\n"
                + "社保卡版本: 3.00\n", info.toString());
        // The twelfth argument goes to identification, which the printed text leaves out.
        assertEquals("86110100", info.identification);

        info.setName("李四");
        // ShadowLog keeps log lines per tag, so the first line under LogUtils' tag "Belnofen" must
        // be the one setName wrote.
        assertEquals("setName :李四", ShadowLog.getLogsForTag("Belnofen").get(0).msg);
    }
}
