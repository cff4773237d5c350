/*
 * Lets a view model ask its screen to open a date picker.
 */
package com.solletra.schedule;

import java.util.Calendar;

interface DateProvider {

  void open(Calendar eventDate);
}
