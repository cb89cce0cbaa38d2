/*
 * Fills a resource class's public static fields with translated strings, each looked up by the
 * field's own name in the cached Messages for that class's name.
 */
package com.syratec.i18n;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.ResourceBundle;

public class Tools {
  
  public static void load(Class<?> resClass) {
    Messages messages = Messages.getMessages(resClass.getName());
    
    try {
      // An exception from any field ends the whole loop, leaving later fields unchanged.
      for (Field field : resClass.getFields()) {
        if (Modifier.isStatic(field.getModifiers())) {
          field.set(null, messages.getString(field.getName()));
        }
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }
  
  public static Locale getCurrentLocale(Class<?> resClass) {
    Messages messages = Messages.getMessages(resClass.getName());
    ResourceBundle bundle = messages.getBundle();
    return bundle.getLocale();
  }

}
