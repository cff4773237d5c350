/*
 * Clears every entry in the private "USER" preferences file; apply() writes the change
 * asynchronously.
 */
package com.solletra.core.login;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthorizationHelper {
    public static void logout(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        sharedPref.edit().clear().apply();
    }
}
