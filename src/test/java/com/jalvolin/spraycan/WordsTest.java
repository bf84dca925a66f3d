/*
 * Checks that Words.get returns text in the default locale's language, and English for a language
 * that Words has no text for.
 */
package com.jalvolin.spraycan;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class WordsTest {
    /**
     * Captured before any test changes it, so restore can put it back.
     */
    private final Locale device = Locale.getDefault();

    @After
    public void restore() {
        // Locale.setDefault is process-wide, so later tests would otherwise run in the last locale
        // set here.
        Locale.setDefault(device);
    }

    @Test
    public void textsFollowTheDeviceLanguageWithEnglishForOthers() {
        Locale.setDefault(Locale.FRENCH);
        assertEquals("À propos de", Words.get("about"));
        // A regional locale still gets the Spanish text.
        Locale.setDefault(new Locale("es", "MX"));
        assertEquals("Selecciona un tema para tu spray", Words.get("selectskin"));
        // German yields the English text.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Shake it before use!", Words.get("shakebeforeuse"));
        Locale.setDefault(Locale.UK);
        assertEquals("Theme", Words.get("theme"));
    }
}
