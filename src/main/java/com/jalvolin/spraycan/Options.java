/*
 * Shows the preferences screen whose opt_theme list Main reads to choose the can drawables, with
 * the list's title, dialog title and summary taken from Words.
 */
package com.jalvolin.spraycan;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class Options extends PreferenceActivity {	
	private int colorSummary = Color.parseColor("#AAAAAA");
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        		
		
		addPreferencesFromResource(R.xml.options);		
								
	    ListPreference listSkin = (ListPreference)findPreference("opt_theme");
	    listSkin.setTitle(Words.get("theme"));
	    listSkin.setDialogTitle(Words.get("theme"));	    	    	    	    	    
	    // With no stored value the first entry is saved, so Main finds a concrete theme from then
	    // on.
	    if(listSkin.getValue() == null)	        	    
	    	listSkin.setValueIndex(0);
	    listSkin.setSummary(Words.get("selectskin"));	    	    		    		    	    	      		

	}
}
