/*
 * Checks that GameStrings.loadStrings fills every string for each language index, and that
 * MainController maps the default locale to a language index and code. loaded reads every public
 * non-final String field of GameStrings by reflection after loading. Because of that, a newly
 * added string field is covered by these checks without editing the test.
 */
package com.app.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StringsTest {

    /** Every string of the loaded language, by field name. */
    private static Map<String, String> loaded(int langType) throws Exception {
        GameStrings.loadStrings(langType);
        Map<String, String> strings = new HashMap<>();
        for (Field field : GameStrings.class.getFields()) {
            // Final fields are skipped, since loadStrings cannot set them per language.
            if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers())) {
                strings.put(field.getName(), (String) field.get(null));
            }
        }
        // directionNames is an array, so it is joined into one entry and compares as a single
        // value. It must always hold 8 names.
        strings.put("directionNames", String.join(",", GameStrings.directionNames));
        assertEquals(8, GameStrings.directionNames.length);
        return strings;
    }

    @Test
    public void eachLanguageSetsEveryString() throws Exception {
        Map<String, String> english = loaded(2);
        Map<String, String> simplified = loaded(0);
        Map<String, String> traditional = loaded(1);
        // An index of -1 must load exactly the English strings that index 2 loads.
        assertEquals(english, loaded(-1));
        for (String name : english.keySet()) {
            assertNotNull(name, english.get(name));
            assertNotNull(name, traditional.get(name));
            // Every simplified string must differ from its English one, while traditional strings
            // only need to be set.
            assertNotEquals(name, english.get(name), simplified.get(name));
        }
        assertEquals("要结束游戏吗", simplified.get("quitGameMessage"));
        assertEquals("要結束遊戲嗎", traditional.get("quitGameMessage"));
        assertEquals("Quit Game", english.get("quitGameMessage"));
    }

    @Test
    public void theLocaleGivesTheLanguageIndexAndCode() {
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.US};
        String[] codes = {"cn", "cn1", "en"};
        for (int i = 0; i < locales.length; i++) {
            // The JVM default locale is changed here and is not restored after the test.
            Locale.setDefault(locales[i]);
            // Position i in the arrays is the expected index. SIMPLIFIED_CHINESE gives 0 and "cn",
            // TRADITIONAL_CHINESE gives 1 and "cn1", and US gives 2 and "en".
            assertEquals(i, MainController.getLanguageIndex());
            assertEquals(codes[i], MainController.getLanguageCode());
        }
    }
}
