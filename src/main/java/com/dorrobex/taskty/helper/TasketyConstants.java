package com.dorrobex.taskty.helper;

import com.dorrobex.taskty.tools.APIManager;

/**
 * Server addresses. Each can be set by a Java system property (taskty.baseUrl,
 * taskty.cermBaseUrl, taskty.AppVersionUrl), and defaults to APIManager's hosts. The two bases
 * must end in "/", since endpoint names are appended to them and Retrofit uses them as its base.
 */
public class TasketyConstants {
    public static final String baseUrl = System.getProperty("taskty.baseUrl", APIManager.baseUrl);
    public static final String cermBaseUrl = System.getProperty("taskty.cermBaseUrl", APIManager.cermBaseUrl);
    public static final String AppVersionUrl = System.getProperty("taskty.AppVersionUrl", APIManager.baseUrl + "version.json");
}
