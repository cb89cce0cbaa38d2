/*
 * Generates one or two XML call-center definition files in the shared integrations folder, from
 * templates on the classpath. getProduct reads a system property that picks the classic or the
 * Open CTI variant, and this choice fixes both the file names and the templates. install copies
 * each template line by line, and replaceConfigItems fills in the domain, user name, date or
 * static-content URL. register and unregister just delegate to install and uninstall.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.PathUtils;
import com.syratec.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public class SalesforceAdminInstaller implements Registrar {
	private static final Logger LOG = new Logger(SalesforceAdminInstaller.class);
	private static final String SF_PRODUCT_PROPERTY_NAME = "five9.salesforce.product";
	private static final String SF_BETA_PROPERTY_NAME = "five9.salesforce.isbeta";

	private enum Product {
		CTI, OPEN_CTI;
	}

	public SalesforceAdminInstaller() throws Exception {
		LOG.entering("<init>");
	}
	
	/**
	 * CTI gives one file name and OPEN_CTI gives two; getProduct never returns anything else, so
	 * the default branch is never taken.
	 */
	private String[] getDestinationFileNames() {
		ArrayList<String> files = new ArrayList<String>();

		switch (getProduct()) {
		case CTI:
			files.add("Five9VirtualCallCenter.xml");
			break;
		case OPEN_CTI:
			files.add("Five9VirtualCallCenterOpenCTIStateless.xml");
			files.add("Five9VirtualCallCenterOpenCTIStatelessSecure.xml");
			break;
		default:
			break;
		}

		return files.toArray(new String[files.size()]);
	}

	private String getDestinationPath() {
		return PathUtils.FIVE9_BASE_DIR + File.separator + "Integrations" + File.separator;
	}

	/**
	 * Only the exact text "Open CTI", in any letter case, selects OPEN_CTI; an unset property or
	 * any other value gives CTI.
	 */
	private Product getProduct() {
		String product = System.getProperty(SF_PRODUCT_PROPERTY_NAME);
		if (product != null && product.equalsIgnoreCase("Open CTI")) {
			return Product.OPEN_CTI;
		} else {
			return Product.CTI;
		}
	}

	/**
	 * Uses the Unicode letter tests, so accented letters pass too, while spaces, dashes,
	 * underscores and dots are dropped.
	 */
	private boolean isValidCharForSalesforce(char c) {
		return Character.isDigit(c) || Character.isUpperCase(c) || Character.isLowerCase(c);
	}

	private String getFive9Domain() {
		String source = System.getProperty("five9.salesforce.domain");

		if (source == null) {
			LOG.error("getFive9Domain(): five9 domain name from JNLP is empty");
			return "";
		}

		int size = source.length() <= 40 ? source.length() : 40; // only the first 40 characters are used
		char[] result = new char[size];
		int j = 0;
		// Removes invalid characters without putting anything in their place, so "my-domain_01"
		// becomes "mydomain01"; j counts the characters kept.
		for (int i = 0; i < size; i++) {
			char c = source.charAt(i);
			if (isValidCharForSalesforce(c)) {
				result[j++] = c;
			}
		}

		return new String(result, 0, j);
	}

	private String replaceConfigItems(String origin) {

		// Only the first placeholder found, in the order domain, user, date, URL, is replaced; any
		// other placeholders on the same line stay as they are.
		String result = origin;

		if (origin.contains("[Five9 Domain Name]")) {
			String originValue = System.getProperty("five9.salesforce.domain");
			LOG.trace("replaceConfigItems(): origin domain name=" + originValue);

			String replaceValue = getFive9Domain();

			// An unset property, or the unfilled template token, falls back to a fixed label
			// instead of an empty or bogus domain.
			if (originValue == null) {
				LOG.trace("replaceConfigItems(): domain name is null");
				replaceValue = "Five9 Domain";
			}

			if ("[:db.domain_name:]".equals(originValue)) {
				LOG.trace("replaceConfigItems(): domain name was not substituted by JNLP servlet");
				replaceValue = "Five9 Domain";
			}

			result = origin.replace("[Five9 Domain Name]", replaceValue);

			LOG.trace("replaceConfigItems(): replaced domain name, domainname=" + replaceValue);
		} else if (origin.contains("[Five9 User Name]")) {
			result = origin.replace("[Five9 User Name]", getUserName());
			LOG.trace("replaceConfigItems(): replaced user name, username=" + getUserName());
		} else if (origin.contains("[Today]")) {
			Date now = new Date();
			result = origin.replace("[Today]", now.toString());
			LOG.trace("replaceConfigItems(): replaced date, date=" + now.toString());
		} else if (origin.contains("[Webstatic URL]")) {
			String webstaticUrl = System.getProperty("five9.webstatic.url");
			// An unset property leaves the placeholder in the line.
			if (webstaticUrl != null) {
				result = origin.replace("[Webstatic URL]", webstaticUrl);
			}
			LOG.trace("replaceConfigItems(): [Webstatic URL]=" + webstaticUrl);
		}

		return result;
	}

	private String getUserName() {
		// Expects key=value form: "name=agent1" gives "agent1", while "a=b=c" or a value without
		// "=" gives "UNKNOWN"; an unset property throws a NullPointerException.
		String[] lexems = System.getProperty("five9.salesforce.user").split("=");
		if (lexems.length == 2) {
			return lexems[1];
		} else {
			return "UNKNOWN";
		}
	}

	private void install() throws IOException {

		LOG.trace("begin installing salesforce admin");

		for (String destFileName : getDestinationFileNames()) {

			// getDestinationPath ends with a separator, so the name is appended directly.
			File destinationFile = new File(getDestinationPath() + destFileName);
			File destinationDir = new File(getDestinationPath());

			BufferedWriter output = null;
			BufferedReader input = null;
			try {

				if (!destinationDir.exists()) {
					destinationDir.mkdirs();
					LOG.trace("install(): destination directory craeted");
				}

				if (destinationFile.exists()) {
					destinationFile.delete();
					LOG.trace("install(): destination files removed");
				}

				destinationFile.createNewFile();
				output = new BufferedWriter(new FileWriter(destinationFile));

				ClassLoader loader = SalesforceAdminInstaller.class.getClassLoader();

				String resourceName = null;

				switch (getProduct()) {
				case CTI:
					// Boolean.valueOf is true only for "true" in any case; null or any other value
					// picks the standard template.
					boolean isNewBeta = Boolean.valueOf(System.getProperty(SF_BETA_PROPERTY_NAME));

					if (!isNewBeta) {
						resourceName = "resources/xml/Five9VirtualCallCenterX.y.xml";
					} else {
						resourceName = "resources/xml/Five9VirtualCallCenterBetaX.y.xml";
					}
					break;
				default:
					// For Open CTI, each output file has a template of the same name.
					resourceName = "resources/xml/" + destFileName;
					break;
				}

				InputStream is = loader.getResourceAsStream(resourceName);
				// A missing resource leaves is null and fails here, which the catch handles like
				// any other error for this file.
				input = new BufferedReader(new InputStreamReader(is));
				String line = null;

				while ((line = input.readLine()) != null) {
					LOG.debug("install(): input line=" + line);
					// newLine writes the platform line separator, so the output line endings
					// follow the host OS.
					output.write(replaceConfigItems(line));
					output.newLine();
				}

				output.flush();
			} catch (Exception exception) {
				LOG.error("ERROR installing salesforce admin: " + exception.getMessage());
				LOG.trace("", exception);

				// The writer is closed first, so the partial file can be deleted.
				if (output != null) {
					output.close();
					output = null;
				}
				if (destinationFile.exists()) {
					destinationFile.delete();
					LOG.trace("install(): destination files removed");
				}

			} finally {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			}
		}
		LOG.trace("end installing salesforce admin");
	}

	private void uninstall() {
		try {
			LOG.trace("begin uninstalling salesforce admin");
			// Deletes only the files for the product chosen now, so files left by the other
			// product stay.
			for (String fileName : getDestinationFileNames()) {
				File destination = new File(getDestinationPath() + fileName);
				if (destination.exists()) {
					destination.delete();
				}
			}
			LOG.trace("end uninstalling salesforce admin");
		} catch (Exception e) {
			LOG.error("ERROR installing salesforce: " + e.getMessage());
			LOG.trace("", e);
		}
	}

	@Override
	public void register() throws Exception {
		install();
	}

	@Override
	public void unregister() throws Exception {
		uninstall();
	}

	@Override
	public String getName() {
		return "Salesforce Admin Installer";
	}
}
