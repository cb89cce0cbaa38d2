/*
 * Checks three parts of the i18n code: the order in which Messages looks up text, how Tools.load
 * fills a class's static fields from its bundle, and how LabelEx splits a label from its mnemonic.
 */
package com.syratec.i18n;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

public class I18nTest {

    @Test
    public void messagesLookUpOverridesThenTheBundleThenEnglishThenMarkTheKey() {
        // The default locale applies to the whole JVM, so it is saved here and restored in finally
        // to keep the German setting from leaking into other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        try {
            Messages messages = Messages.getMessages("com.syratec.i18n.TestMessages");
            assertEquals("Hallo", messages.getString("greeting"));
            assertEquals("English only", messages.getString("onlyEnglish"));
            // A key found in no bundle comes back wrapped in exclamation marks, not as null or an
            // exception.
            assertEquals("!missing!", messages.getString("missing"));
            messages.setOverrides(Collections.singletonMap("greeting", "Servus"));
            assertEquals("Servus", messages.getString("greeting"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void toolsLoadFillsThePublicStaticFieldsFromTheClassBundle() {
        com.syratec.jnlpinstaller.genericagent.Messages.INSTALLER_DIALOG_TITLE = null;
        Tools.load(com.syratec.jnlpinstaller.genericagent.Messages.class);
        assertEquals("Installer", com.syratec.jnlpinstaller.genericagent.Messages.INSTALLER_DIALOG_TITLE);
    }

    @Test
    public void labelExSeparatesTheTextFromItsMnemonic() {
        // "&&" is an escaped literal ampersand, and a single "&" marks the next character as the
        // mnemonic. Index 7 is counted in the pure text "Fish & Chips", where C sits at position
        // 7.
        LabelEx label = LabelEx.parseTextEx("Fish && &Chips");
        assertEquals("Fish & Chips", label.getPureText());
        assertEquals(KeyEvent.VK_C, label.getMnemonic());
        assertEquals(7, label.getMnemonicIndex());

        // A trailing "&" with nothing after it is dropped and gives no mnemonic, reported as index
        // -1.
        label = LabelEx.parseTextEx("Go&");
        assertEquals("Go", label.getPureText());
        assertEquals(-1, label.getMnemonicIndex());
    }
}
