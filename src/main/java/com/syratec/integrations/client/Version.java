/*
 * Splits a dotted version string into its parts, orders two versions part by part and rebuilds the
 * dotted text; the parts array is set once in the constructor and only read afterwards. The rest
 * of the class is fixed build and component metadata held as string constants.
 */
package com.syratec.integrations.client;

public class Version {
   private String v[] = null;

   /**
    * A null version throws NullPointerException from split. Because split drops trailing empty
    * strings, "1.2." yields parts 1 and 2, while "1..2" keeps an empty middle part that compare
    * can only treat as text.
    */
   public Version(String version) throws Exception {
      v = version.split("\\.");
   }

   /**
    * Returns a negative, zero or positive value, like compareTo. Numeric parts are compared as
    * numbers, so "1.10" is greater than "1.9"; other parts are compared as text.
    */
   public int compare(Version other) {
      int min = Math.min(v.length, other.v.length);
      int cmp;

      // A part is compared as text when either side is not a valid long; for example, "a" against
      // "2" gives 'a' minus '2', which is 47. Numeric comparison makes "01" equal to "1". Parts
      // beyond the shorter length are not examined here.
      for (int idx = 0; idx < min; idx++) {
      	try {
      		cmp = Long.valueOf(v[idx]).compareTo(Long.valueOf(other.v[idx]));
      	} catch (NumberFormatException e) {
      		cmp = v[idx].compareTo(other.v[idx]);
      	}
         if (cmp != 0)
            return cmp;
      }
      // When all shared parts are equal, the longer version is greater, so "1.2" is less than
      // "1.2.0" and the result is the difference in part counts, here -1.
      return v.length - other.v.length;
   }

   /**
    * Joins the parts with dots, so the text may differ from the constructor input; for example,
    * "1.2." prints as "1.2".
    */
   public String toString() {
      StringBuffer b = new StringBuffer();

      for (int idx = 0; idx < v.length; idx++) {
         b.append(v[idx]);
         if (idx != v.length - 1)
            b.append(".");
      }

      return b.toString();
   }

   /**
    * These are compile-time constants, so javac copies their values into any class that reads
    * them; after a change, those classes must be recompiled to see it. None is read by the parsing
    * or comparison code above.
    */
   public static final String VERSION_ID = "1.4045.0";
   public static final String BUILD_ID = "WEBAGENT";
   public static final String BUILD_EDITION = "Service Edition";
   public static final String BUILD_SA_EDITION = "Enterprise Edition";
   public static final String BUILD_VENDOR = "Examplecorp";
   public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Examplecorp Inc. All Rights Reserved.";
   public static final String BUILD_DSTAMP = "20220719";
   public static final String BUILD_TSTAMP = "1655";
   public static final String BUILD_TODAY = "July 19 2022";

   // Tools and Programs
   public static final String CTIWEBSERVICES_VERSION = "1.4045.0";

   // AgentDesktopToolkit SDK
   public static final String AGENTDESKTOPTOOLKIT_VERSION = "1.4045.0";

   // CRM webservices
   public static final String NETSUITE_VERSION = "1.4045.0";
   public static final String LEADS360_VERSION = "1.4045.0";
   public static final String RIGHTNOW_VERSION = "1.4045.0";
   public static final String SALESFORCE_VERSION = "1.4045.0";

   // Agent Bridge, Softphone and Browser extensions
   public static final String SOFTWARE_WSAGENTBRIDGE = "webserviceAgentBridge";
   public static final String SOFTWARE_WSAGENTBRIDGE_VERSION = "1.4045.0";

   public static final String BUILD_SOFTPHONE = "8.0.10";

   // Firefox Plug-in
   public static final String FIREFOX_EXTENSION_VERSION = "1.4045.0";
   public static final String FIREFOX_EXTENSION_ID = "YOUR_FIREFOX_EXTENSION_ID";
   public static final String FIREFOX_EXTENSION_NAME = "f9adt";

   public static final String FIREFOX_EXTENSION_NS_VERSION = "1.4045.0";
   public static final String FIREFOX_EXTENSION_NS_ID = "YOUR_FIREFOX_EXTENSION_NS_ID";
   public static final String FIREFOX_EXTENSION_NS_NAME = "f9ns";

   public static final String FIREFOX_EXTENSION_LDS_VERSION = "1.4045.0";
   public static final String FIREFOX_EXTENSION_LDS_ID = "YOUR_FIREFOX_EXTENSION_LDS_ID";
   public static final String FIREFOX_EXTENSION_LDS_NAME = "f9lds";

   // Chrome Extension
   public static final String CHROME_EXTENSION_VERSION = "1.4045.0";
   public static final String CHROME_EXTENSION_ID = "YOUR_CHROME_EXTENSION_ID";
   public static final String CHROME_EXTENSION_NAME = "f9adt";

   public static final String CHROME_EXTENSION_NS_VERSION = "1.4045.0";
   public static final String CHROME_EXTENSION_NS_ID = "YOUR_CHROME_EXTENSION_NS_ID";
   public static final String CHROME_EXTENSION_NS_NAME = "f9ns";

   public static final String CHROME_EXTENSION_LDS_VERSION = "1.4045.0";
   public static final String CHROME_EXTENSION_LDS_ID = "YOUR_CHROME_EXTENSION_LDS_ID";
   public static final String CHROME_EXTENSION_LDS_NAME = "f9lds";

   // Safari Extension
   public static final String SAFARI_EXTENSION_NAME = "f9adt";
   public static final String SAFARI_EXTENSION_VERSION = "1.4045.0";

   public static final String SAFARI_EXTENSION_NS_NAME = "f9ns";
   public static final String SAFARI_EXTENSION_NS_VERSION = "1.4045.0";

   public static final String SAFARI_EXTENSION_LDS_NAME = "f9lds";
   public static final String SAFARI_EXTENSION_LDS_VERSION = "1.4045.0";
}
