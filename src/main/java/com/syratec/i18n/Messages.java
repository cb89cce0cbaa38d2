package com.syratec.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <code>Messages</code> - обертка для получения переводов.
 */
public class Messages {

	private final static HashMap<String, Messages> MAP = new HashMap<String, Messages>();

	/**
	 * Языковой пакет для текущего языка.
	 */
	private ResourceBundle resourceBundle = null;

	/**
	 * Языковой пакет с языком по умолчанию (т.е. с языком, который в случае
	 * необходимости, заменит отсутствующий текущий язык).
	 */
	private ResourceBundle defaultResourceBundle = null;

	/**
	 * Имя языкового пакета.
	 */
	private String bundleName = "";

	/**
	 * Перекрывающие значения надписей.
	 */
	private Map<String, String> overrides = new HashMap<String, String>();

	private Messages() {
	}

	/**
	 * Получает одиночный экземпляр <code>Messages</code> используя имя языкового
	 * пакета.
	 * 
	 * @param bundleName
	 *            - имя языкового пакета с переводами для надписей.
	 * @return ссылка на <code>Messages</code>.
	 */
	public static Messages getMessages(final String bundleName) {

		// Instances are cached by bundle name, so the first call for a name fixes its locale.
		if (MAP.containsKey(bundleName)) {
			return MAP.get(bundleName);
		}

		Messages messages = new Messages();

		messages.setBundleName(bundleName);

		// The English bundle is loaded first so it can stand in when there is no bundle for the
		// default locale.
		try {
			messages.setDefaultBundle(ResourceBundle.getBundle(messages
					.getBundleName(), Locale.ENGLISH));
		} catch (MissingResourceException mre) {
			System.out.println(mre.getLocalizedMessage());
		}

		try {
			messages.setBundle(ResourceBundle.getBundle(messages.getBundleName()));
		} catch (MissingResourceException mre) {
			System.out.println(mre.getLocalizedMessage());

			ResourceBundle defaultBundle = messages.getDefaultBundle();

			if (defaultBundle != null) {
				System.out.println("Going to load English locale");
				messages.setBundle(defaultBundle);
			}
		}

		// The instance is cached even when neither bundle loaded, and getBundle() then returns
		// null.
		MAP.put(bundleName, messages);

		return messages;
	}

	/**
	 * Создает новый экземпляр <code>Messages</code> используя имя языкового
	 * пакета и текущий язык.
	 * 
	 * @param bundleName
	 *            - имя языкового пакета с переводами для надписей.
	 * @param language
	 *            - текущий язык для отображения надписей.
	 * @return ссылка на <code>Messages</code>.
	 */
	public static Messages getMessages(String bundleName, Locale language) {
		// Unlike the single-argument version, this one does not cache, does not fall back to
		// English, and rethrows when the bundle is missing.
		Messages messages = new Messages();

		messages.setBundleName(bundleName);

		try {
			messages.setBundle(ResourceBundle.getBundle(messages.getBundleName(),
					language));
		} catch (MissingResourceException mre) {
			System.out.println(mre.getLocalizedMessage());
			throw mre;
		}

		return messages;
	}

	/**
	 * Устанавливает имя языкового пакета (без языка).
	 * 
	 * @param bundleName
	 *            - имя языкового пакета с переводами для надписей.
	 */
	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	/**
	 * @return ссылка на имя языкового пакета (без языка).
	 */
	public String getBundleName() {
		return this.bundleName;
	}

	/**
	 * Устанавливает текущий языковой пакет.
	 * 
	 * @param bundle
	 *            - языковой пакет с переводами для надписей.
	 */
	public void setBundle(ResourceBundle bundle) {
		this.resourceBundle = bundle;
	}

	/**
	 * @return ссылка на текущий языковой пакет.
	 */
	public ResourceBundle getBundle() {
		return this.resourceBundle;
	}

	/**
	 * Устанавливает языковой пакет с англиским языком.
	 * 
	 * @param defaultBundle
	 *            - языковой пакет с англиским языком по умолчанию.
	 */
	public void setDefaultBundle(ResourceBundle defaultBundle) {
		this.defaultResourceBundle = defaultBundle;
	}

	/**
	 * @return ссылка на языковой пакет по умолчанию.
	 */
	public ResourceBundle getDefaultBundle() {
		return this.defaultResourceBundle;
	}

	/**
	 * Получает текст надписи используя языковой пакет.
	 * 
	 * @param key
	 *            - ключ, по которому в языковом пакете ищется надпись.
	 * @return - текст надписи.
	 */
	public String getString(String key) {
		/*
		 * Если среди перекрытых текстов есть требуемый, то вернуть его.
		 */
		if (this.overrides.containsKey(key)) {
			return this.overrides.get(key);
		}

		// Lookup order is overrides, then the current bundle, then the English bundle. A key
		// missing from all of them, or a bundle name with no bundle at all, comes back as "!key!",
		// for example "!title!".
		if (this.resourceBundle == null) {
			return "!" + key + "!";
		}
		try {
			return this.resourceBundle.getString(key);
		} catch (MissingResourceException mre) {
			System.out.println(mre.getLocalizedMessage());

			if (this.defaultResourceBundle == null) {
				return "!" + key + "!";
			}

			try {
				return this.defaultResourceBundle.getString(key);
			} catch (MissingResourceException mre1) {
				System.out.println(mre1.getLocalizedMessage());
				return "!" + key + "!";
			}
		}
	}

	/**
	 * Replaces all previous overrides with a copy of the given entries. Later changes to the
	 * passed map are not seen.
	 */
	public void setOverrides(final Map<String, String> values) {
		overrides.clear();
		overrides.putAll(values);
	}

}
