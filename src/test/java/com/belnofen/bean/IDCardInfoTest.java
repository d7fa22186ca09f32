/*
 * Checks convertPreviousVersionNO on a record whose nationality, id number and birth date are
 * fixed, so only the previous-version number changes between cases.
 */
package com.belnofen.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IDCardInfoTest {

    private static String convert(String previousVersionNO) {
        IDCardInfo info = new IDCardInfo();
        info.nationality = "USA";
        info.idNO = "911000199001010011";
        info.birthDate = "19900101";
        info.previousVersionNO = previousVersionNO;
        info.convertPreviousVersionNO();
        return info.previousVersionNO;
    }

    @Test
    public void previousVersionNumberGetsItsCheckDigit() {
        assertEquals("USA11AB9001011234", convert("AB123"));
        // Spaces around the number are expected to make no difference: both inputs give the same
        // result.
        assertEquals("USA11AB9001011234", convert(" AB123 "));
        assertEquals("USA11A<900101Z6", convert("A<Z"));
    }
}
