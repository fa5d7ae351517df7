/*
 * Pins the form checks to fixed inputs. IDCardUtils.IDCardValidate must accept an 18-character
 * number ending in X or x, and reject a changed last character, a 17-character input and the
 * numbers with birth years 1899 and 2999. It must throw ParseException, not return false, for 30
 * February. PhoneUtils.isMobileNum must take eleven digits starting with 1. isLegalName must take
 * two to ten Chinese characters, a middle dot included, and refuse one character, a digit or an
 * eleventh character.
 */
package com.rennetec.yifuli.utils;

import org.junit.Test;

import java.text.ParseException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the booking forms check before they send. */
public class UtilsTest {

    @Test
    public void idCardNeedsDigitsARealBirthDateAndItsCheckCharacter() throws ParseException {
        assertTrue(IDCardUtils.IDCardValidate("11010519491231002X"));
        assertTrue(IDCardUtils.IDCardValidate("11010519491231002x"));
        assertFalse(IDCardUtils.IDCardValidate("110105194912310021"));
        assertFalse(IDCardUtils.IDCardValidate("11010519491231002"));
        assertFalse(IDCardUtils.IDCardValidate("110105189912310023"));
        assertFalse(IDCardUtils.IDCardValidate("110105299912310020"));
        try {
            IDCardUtils.IDCardValidate("110105194902300020");
            throw new AssertionError("30 February was taken");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void phoneIsElevenDigitsFromOneAndNameIsTwoToTenChineseCharacters() {
        assertTrue(PhoneUtils.isMobileNum("13812345678"));
        assertFalse(PhoneUtils.isMobileNum("1381234567"));
        assertFalse(PhoneUtils.isMobileNum("23812345678"));
        assertTrue(PhoneUtils.isLegalName("张三"));
        assertTrue(PhoneUtils.isLegalName("阿依·买买提"));
        assertFalse(PhoneUtils.isLegalName("张"));
        assertFalse(PhoneUtils.isLegalName("张3"));
        assertFalse(PhoneUtils.isLegalName("张三李四王五赵六孙七周"));
    }
}
