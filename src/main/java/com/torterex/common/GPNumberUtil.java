/*
 * Parses numbers from strings, falling back to the caller's default instead of throwing.
 */
package com.torterex.common;

public class GPNumberUtil {

	
	  /**
     * Parse a numeric string into an int, ignoring any exceptions. 
     */
    public static int tryParseInt(final String str, final int defValue) {
        int n = defValue;
        try {
            // Integer.parseInt throws NumberFormatException for null too, so one catch covers it.
            n = Integer.parseInt(str);
        } catch (NumberFormatException e) {
           
        }
        return n;
    }
	
    public static float tryParseFloat(String fStr, float defStr){
    	float n = defStr;
    	try {
    		n = Float.parseFloat(fStr);
    	}
    	catch (NumberFormatException | NullPointerException e) {
    		n = defStr;
    		}
    	return n;
     }
    
}
