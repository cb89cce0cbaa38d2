package com.syratec.i18n;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

/**
 * Класс <code>LabelEx</code> позволяет отделять текст надписи от поддержки
 * клавиатурных мнемоник (клавиатурных сокращений).
 * 
 * При помощи метода parseTextEx(String), можно отделить текст надписи с
 * мнемоникой, которая задается при помощи символа амперсанда "&". Например "&Apply" в тексте,
 * можно задать "Apply" с мнемоникой на букве A.
 */
public class LabelEx {

	private static final char MNEMONIC_MARKER = '&';

	/**
	 * Текст надписи.
	 */
	private String pureText;

	/**
	 * Клавиатурная мнемоника (клавиша) для данной надписи.
	 */
	private int mnemonic;

	/**
	 * Номер позиции буквы мнемоники в тексте надписи.
	 */
	private int mnemonicIndex;

	public LabelEx(String pureText, int mnemonic, int mnemonicIndex) {
		this.pureText = pureText;
		this.mnemonic = mnemonic;
		this.mnemonicIndex = mnemonicIndex;
	}

	/**
	 * Mnemonic 0 and index -1 mean the label has no mnemonic.
	 */
	public LabelEx(String pureText) {
		this(pureText, 0, -1);
	}

	public void setPureText(String pureText) {
		this.pureText = pureText;
	}

	public String getPureText() {
		return pureText;
	}

	public void setMnemonic(int mnemonic, int mnemonicIndex) {
		this.mnemonic = mnemonic;
		this.mnemonicIndex = mnemonicIndex;
	}

	public int getMnemonic() {
		return mnemonic;
	}

	public int getMnemonicIndex() {
		return mnemonicIndex;
	}

	/**
	 * Looks up KeyEvent.VK_<upper-case char> by name. Any lookup failure returns 0, which callers
	 * treat as "no mnemonic".
	 */
	public static int getKeyCode(char keyChar) {
		int keyCode = 0;
		try {
			Field field = KeyEvent.class.getField("VK_"
					+ Character.toUpperCase(keyChar));
			keyCode = (Integer) field.get(null);
		} catch (Exception e) {
		}
		return keyCode;
	}

	/**
	 * Parses '&' markers: "&&" gives a literal '&', "&X" makes X the mnemonic, and a trailing lone
	 * '&' is dropped. "Save &As" yields "Save As" with VK_A at index 5. If several markers
	 * qualify, the last one wins.
	 */
	public static LabelEx parseTextEx(String textEx) {
		LabelEx labelEx = new LabelEx(null);

		if (textEx == null) {
			return labelEx;
		}

		StringBuffer pureTextBuf = new StringBuffer();
		boolean prevMarker = false;
		for (int i = 0; i < textEx.length(); i++) {
			char ch = textEx.charAt(i);
			if (ch == MNEMONIC_MARKER) {
				if (prevMarker) {
					pureTextBuf.append(MNEMONIC_MARKER);
				}
				prevMarker = !prevMarker;
			} else {
				if (prevMarker) {
					// A character with no VK_ constant gives no mnemonic, but the character is
					// still kept in the text.
					int mnemonic = getKeyCode(ch);
					if (mnemonic != 0) {
						labelEx.setMnemonic(mnemonic, pureTextBuf.length());
					}
				}
				pureTextBuf.append(ch);
				prevMarker = false;
			}
		}
		labelEx.setPureText(pureTextBuf.toString());

		return labelEx;
	}
}
