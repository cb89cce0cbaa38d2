package com.syratec.jnlpinstaller.genericagent;

import com.syratec.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.lang.StringEscapeUtils;

public class SalesforceAgentInstallerCommon {
    private static final String APPDATA = "APPDATA";
    private static final String AGENT_CONFIG = "\\Five9\\Integrations\\SalesforceAgent\\AgentConfig.xml";

    private static final Logger LOG =
        new Logger(SalesforceAgentInstallerCommon.class);
    
    /**
     * Writes AgentConfig.xml with the static and dynamic Salesforce URLs
     * taken from the system properties.
     */
    public static void updateAgentConfig() {
        try {
            // Same file that the installer checks for and deletes. Any existing content is
            // overwritten. An absent property is written as the text "null", and values are
            // escaped for XML.
            String agentConfigPath = System.getenv(APPDATA) + AGENT_CONFIG;
            LOG.trace("updating: " + agentConfigPath);
            File agentConfig = new File(agentConfigPath);
            BufferedWriter output =
                new BufferedWriter(new FileWriter(agentConfig));
            try {
                output.write("<agentConfig>");
                output.write("<staticURL>" +
                             StringEscapeUtils.escapeXml(System.getProperty("five9.salesforce.staticurl")) +
                             "</staticURL>");
                output.write("<dynamicURL>" +
                             StringEscapeUtils.escapeXml(System.getProperty("five9.salesforce.dynamicurl")) +
                             "</dynamicURL>");
                output.write("</agentConfig>");
                output.flush();
            } finally {
                output.close();
            }
        } catch (IOException e) {
            // The failure is only logged, so the install continues without this file.
            LOG.error("Error updating AgentConfig.xml: " + e);
        }
    }

}
