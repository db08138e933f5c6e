package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.extension.CBuildData;

/**
 * Stand-in for a CDT managed build configuration (see ManagedBuildManager).
 */
public interface IConfiguration {

    String getName();

    String getArtifactName();

    String getArtifactExtension();

    CBuildData getBuildData();
}
