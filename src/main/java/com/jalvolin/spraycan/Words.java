/*
 * Serves short UI strings in English, French or Spanish by key. get rebuilds the static table
 * through make() on each call, then looks up the key and the device language.
 */
package com.jalvolin.spraycan;

import java.util.HashMap;
import java.util.Locale;

public class Words {
		
	private static HashMap<String, HashMap<String, String>> text = new HashMap<String, HashMap<String, String>>();

    Words() {}	    	
      
    /**
     * Any language other than the three in the table is mapped to English, so a device set to "de"
     * gets "Shake it before use!". The key must be one that make() registers.
     */
    public static String get(String key) {
    	make();    	    	
    	    	
    	String language = Locale.getDefault().getLanguage();    	
    	// If you add or remove a language (messages),
        // you have to edit the following condition
        if(!language.equals("en") && !language.equals("fr") && !language.equals("es"))
        	language = "en";	    	

    	return text.get(key).get(language);
    }
          
    /**
     * Each call replaces every inner map with a fresh copy of the same entries, so repeated calls
     * leave the table unchanged.
     */
    public static void make() {    	
		text.put("about", new HashMap<String, String>());
		text.get("about").put("en", "About");
		text.get("about").put("fr", "À propos de");
		text.get("about").put("es", "Acerca de");
		
		text.put("options", new HashMap<String, String>());
		text.get("options").put("en", "Options");
		text.get("options").put("fr", "Options");
		text.get("options").put("es", "Opciones");
				
		text.put("theme", new HashMap<String, String>());
		text.get("theme").put("en", "Theme");
		text.get("theme").put("fr", "Thème");
		text.get("theme").put("es", "Tema");
				
		text.put("selectskin", new HashMap<String, String>());		
		text.get("selectskin").put("en", "Select a theme for your spray");
		text.get("selectskin").put("fr", "Choisir un thème pour ton spray");
		text.get("selectskin").put("es", "Selecciona un tema para tu spray");

		text.put("shakebeforeuse", new HashMap<String, String>());		
		text.get("shakebeforeuse").put("en", "Shake it before use!");
		text.get("shakebeforeuse").put("fr", "Agiter le pulvérisateur avant d'utiliser");
		text.get("shakebeforeuse").put("es", "Agítalo antes de usar!");		
		
    }
      
}
