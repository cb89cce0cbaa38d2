/*
 * Builds user-facing text from localized patterns: most helpers fill one Strings or
 * MessageConstants pattern through MessageFormat, list joins items and can cut the result to a
 * length limit, and the applyLabelEx and applyActionEx methods turn an ampersand-marked label into
 * a button's text and mnemonic through LabelEx. All methods are static and share no mutable state.
 */
package com.syratec.i18n;

import com.syratec.constants.client.MessageConstants;
import com.syratec.ui.nt.Strings;
import com.syratec.util.Logger;
import com.syratec.util.NetUtils;
import com.syratec.util.StrUtils;

import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.Action;

public class Translator {
  
  private static final Logger LOG = new Logger(Translator.class);
  
  protected Translator() {
  }
  
  /**
   * Joins items in iteration order; an empty collection gives null. With limit > 0 each step also
   * builds a cropped candidate, either the first item cut to the limit or the text so far plus the
   * cropping marker, and keeps it when it fits. Once the full join passes the limit, the last
   * fitting candidate is returned. Example with limit 10: a 4-character first item, then a join of
   * length 12, returns the first item plus the marker if that fits in 10, else the first candidate
   * kept.
   */
  public static String list(Collection<String> strings, int limit) {
    String result = null;
    String croppedResult = null;
    for (String string : strings) {
      final String newResult = doList(result, string);
      if (limit > 0) {
        final String newCroppedResult = doList(result, crop(string, limit), Strings.TEXT_CROPPING);
        if (newCroppedResult.length() <= limit) {
          croppedResult = newCroppedResult; 
        }
        if (newResult.length() > limit) {
          result = croppedResult;
          break;
        }
      }
      result = newResult;
    }
    return result;
  }
  
  public static String list(Collection<String> strings) {
    return list(strings, 0);
  }
  
  public static String spaceWrapped(String text) {
    return MessageFormat.format(" {0} ", text);
  }
  
  public static String html(String text) {
    return MessageFormat.format(Strings.TEXT_TO_HTML, text);
  }
  
  public static String bracket(String text) {
    return MessageFormat.format(Strings.TEXT_TO_BRACKET, text);
  }
  
  public static String tag(String tagName) {
    return MessageFormat.format(Strings.TEXT_TO_TAG, tagName);
  }
  
  public static String taggedText(String tagName, String text) {
    return MessageFormat.format(Strings.TEXT_TAGGED_TEXT, tagName, text);
  }

  public static String quotedText(String text) {
    return MessageFormat.format(com.syratec.ui.Strings.TEXT_QUOTED_TEXT, text);
  }
  
  /**
   * Text that StrUtils.isEmpty accepts is returned unchanged instead of being put into the label
   * pattern.
   */
  public static String label(String source) {
    return !StrUtils.isEmpty(source) ? MessageFormat.format(com.syratec.ui.Strings.TEXT_TO_LABEL, source) : source;
  }
  
  public static String namedValue(String name, String value) { 
    return MessageFormat.format(com.syratec.ui.Strings.TEXT_NAMED_VALUE, name, value);
  }
  
  public static String valueCommented(String value, String comment) {
    return MessageFormat.format(Strings.TEXT_VALUE_COMMENTED, value, comment);
  }

  public static String crop(String text, int limit) {
    return StrUtils.crop(text, limit, Strings.TEXT_CROPPING);
  }
  
  /**
   * A blank part is dropped rather than formatted; if both are blank, lastName is returned as it
   * was passed.
   */
  public static String fullName(String firstName, String lastName) {
    if (StrUtils.isBlank(firstName)) {
      return lastName;
    }
    if (StrUtils.isBlank(lastName)) {
      return firstName;
    }
    return MessageFormat.format(com.syratec.ui.Strings.TEXT_FULL_NAME, firstName, lastName);
  }

  public static String atLeastNumber(String number) {
    return MessageFormat.format(Strings.TEXT_AT_LEAST_NUMBER, number);
  }
  
  public static String getPureLabel(String textEx) {
    return LabelEx.parseTextEx(textEx).getPureText();
  }
  
  /**
   * The text is always replaced, but the mnemonic and underline index only when parsing found a
   * key code, so a marker-free label keeps any earlier mnemonic.
   */
  public static void applyLabelEx(AbstractButton button, LabelEx labelEx) {
    button.setText(labelEx.getPureText());
    if (labelEx.getMnemonic() != 0) {
      button.setMnemonic(labelEx.getMnemonic());
      button.setDisplayedMnemonicIndex(labelEx.getMnemonicIndex());
    }
  }
  
  public static <T extends AbstractButton>  T applyLabelEx(T button, String textEx) {
    LabelEx labelEx = LabelEx.parseTextEx(textEx);
    applyLabelEx(button, labelEx);
    return button;
  }
  
  /**
   * setAction comes first because it sets the button's text from the action's name, marker
   * included; the next call then replaces it with the pure text and mnemonic.
   */
  public static <T extends AbstractButton>  T applyActionEx(T button, Action action) {
    button.setAction(action);
    applyLabelEx(button, (String) action.getValue(Action.NAME));
    return button;
  }

  public static <T extends AbstractButton> T applyActionEx(T button) {
    Action action = button.getAction();
    applyLabelEx(button, (String) action.getValue(Action.NAME));
    return button;
  }
  
  private static String doList(String result, String string) {
    return doList(result, string, string);
  }
  
  /**
   * Before any item is joined, resultFirst is returned alone; after that, string is appended to
   * the running text through the UI_LIST pattern, which list also uses with the cropping marker.
   */
  private static String doList(String result, String resultFirst, String string) {
    return result == null ? resultFirst : MessageFormat.format(Strings.UI_LIST, result, string);
  }
  
  public static String invalidURLException(NetUtils.InvalidURLException e) {
    if (e instanceof NetUtils.InvalidHostInURLException) {
      return MessageConstants.MSG_INVALID_HOST_IN_URL;
    } else if (e instanceof NetUtils.InvalidPortInURLException) {
      return MessageConstants.MSG_INVALID_PORT_IN_URL;
    } else if (e instanceof NetUtils.GetMethodUsedException) {
      return MessageConstants.MSG_GET_METHOD_USED_WITH_SECURE_VARIABLE;
    } else if (e instanceof NetUtils.NonHttpsUsedException) {
      return MessageConstants.MSG_NON_HTTPS_USED_WITH_SECURE_VARIABLE;
    } else if (e instanceof NetUtils.InvalidURLProtocolException) {
      // A read-only view over NetUtils.urlProtocolsSupported that appends "://" to each entry on
      // read, joined without a limit.
      Collection<String> protocolsList = 
          new AbstractList<String>() {
            @Override
            public int size() {
              return NetUtils.urlProtocolsSupported.length;
            }

            @Override
            public String get(int index) {
              return NetUtils.urlProtocolsSupported[index] + "://";
            }
          };
      return 
          MessageFormat.format(
              MessageConstants.MSG_URL_MUST_START_WITH_PROTOCOLS,
              Translator.list(protocolsList));
    }

    // Other subtypes are logged, and their own message is returned untranslated.
    LOG.error("Unknown NetUtils.InvalidURLException: " + e);

    return e.getMessage();
  }
    
}
