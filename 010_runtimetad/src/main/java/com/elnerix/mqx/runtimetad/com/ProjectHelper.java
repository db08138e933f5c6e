/*
 * Resolves names and filesystem paths from an Eclipse CDT managed-build project, treating the
 * default configuration as the active one. getCurrentOutputFilePath combines the configuration's
 * output directory, which getConfigOutputDirectory builds from the project root given by
 * getProjectRootDir, with the artifact name and extension. A missing build info, configuration,
 * location URI or output entry yields an empty string rather than null.
 */
package com.elnerix.mqx.runtimetad.com;

import java.io.File;
import java.net.URI;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.core.settings.model.extension.CBuildData;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class ProjectHelper {

	public ProjectHelper() {
	}

	public static String getCurrentOutputFilePath(ICProject project) {
	
		String elfPath = "";
		
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project.getProject());
		if (buildInfo != null) {
			IConfiguration activeConfig = buildInfo.getDefaultConfiguration();
			if (activeConfig != null) {
				String outDir = getConfigOutputDirectory(project, activeConfig);
				String artifactName = activeConfig.getArtifactName();
				String extension = activeConfig.getArtifactExtension();
				// The dot is always inserted, so artifact "app" with extension "elf" becomes
				// "app.elf".
				artifactName += "." + extension;
				
				File path = new File(outDir, artifactName);
				elfPath = path.toString();				
			}
		}		
		return elfPath;
	}

	public static String getProjectRootDir(ICProject project) {
		String joinedPath = "";
		if (project == null)
			return joinedPath;
		URI uri = project.getLocationURI();
		if (uri != null) {
			// Only the path component of the location URI is kept; the scheme is dropped.
			String path = uri.getPath();
			File dir = new File(path);
			joinedPath = dir.toString();				
		}
		return joinedPath;
	}
	
	public static String getActiveConfigurationName(IProject project) {
		
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		if (buildInfo != null) {
			IConfiguration activeConfig = buildInfo.getDefaultConfiguration();
			if (activeConfig != null) {
				return activeConfig.getName();
			}
		}
		return "";
	}

	public static String getConfigOutputDirectory(ICProject cproject, IConfiguration config) {
		String outdir = "";
		
		CBuildData buildData = config.getBuildData();
	
		ICOutputEntry[] outputEntries = buildData.getOutputDirectories();
				
		if (outputEntries.length > 0 ) {
			// Only the first output entry is used, and its path is resolved under the project
			// root, e.g. root /work/p with entry Debug gives /work/p/Debug.
			IPath path = outputEntries[0].getFullPath();
			String outputPath = path.toOSString();
			
			String rootDir = getProjectRootDir(cproject);
			File root = new File(rootDir);
			File child = new File(root, outputPath);
			outdir = child.toString();							 
		}
		return outdir;
	}

}
