package org.eclipse.cdt.managedbuilder.core;

/**
 * Stand-in for CDT managed build's build information of a project (see ManagedBuildManager).
 */
public interface IManagedBuildInfo {

    IConfiguration getDefaultConfiguration();
}
