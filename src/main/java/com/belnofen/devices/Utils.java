package com.belnofen.devices;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * From an 18-character id number: birthday (yyyyMMdd), age in whole years to today, and sex
     * ("男" when the 17th character is odd, "女" when it is even).
     */
    public static Map<String, String> getBirthdayAgeSex(String idNO) {
        String birthday = idNO.substring(6, 14);
        int year = Integer.parseInt(birthday.substring(0, 4));
        int monthDay = Integer.parseInt(birthday.substring(4, 8));

        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        if ((today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }

        Map<String, String> map = new HashMap<>();
        map.put("birthday", birthday);
        map.put("age", String.valueOf(age));
        map.put("sex", (idNO.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        return map;
    }
}
