/*
 * Reads build settings straight from the project's .cproject XML and takes the first configuration
 * element with an artifactName as the default, unlike CDT, which loads its managed build model and
 * returns the project's selected default configuration.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.envvar.IEnvironmentContributor;
import org.eclipse.cdt.core.settings.model.COutputEntry;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.core.settings.model.extension.CBuildData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for CDT managed build, which no package registry serves. It reads a project's build
 * settings from its .cproject file: the default configuration is the first &lt;configuration&gt;
 * element with an artifactName (its name, artifactName with ${ProjName} standing for the project's
 * name, artifactExtension); the build output goes to the folder named after the configuration.
 */
public class ManagedBuildManager {

    private ManagedBuildManager() {
    }

    /**
     * Gives null for a project without a .cproject file or without a configuration in it.
     */
    public static IManagedBuildInfo getBuildInfo(IProject project) {
        if (project == null || project.getLocation() == null) {
            return null;
        }
        File cproject = project.getLocation().append(".cproject").toFile();
        if (!cproject.isFile()) {
            return null;
        }
        try {
            NodeList configurations = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cproject)
                    .getElementsByTagName("configuration");
            for (int i = 0; i < configurations.getLength(); i++) {
                Element configuration = (Element) configurations.item(i);
                if (configuration.hasAttribute("artifactName")) {
                    Configuration found = new Configuration(configuration.getAttribute("name"),
                            configuration.getAttribute("artifactName").replace("${ProjName}", project.getName()),
                            configuration.getAttribute("artifactExtension"));
                    return () -> found;
                }
            }
        } catch (Exception e) {
            // an unreadable .cproject holds no build information
        }
        return null;
    }

    private static class Configuration implements IConfiguration {
        private final String name;
        private final String artifactName;
        private final String artifactExtension;

        Configuration(String name, String artifactName, String artifactExtension) {
            this.name = name;
            this.artifactName = artifactName;
            this.artifactExtension = artifactExtension;
        }

        public String getName() {
            return name;
        }

        public String getArtifactName() {
            return artifactName;
        }

        public String getArtifactExtension() {
            return artifactExtension;
        }

        public CBuildData getBuildData() {
            return new CBuildData() {
                private ICOutputEntry[] outputs = { new COutputEntry(new Path(name), null, 0) };

                public ICOutputEntry[] getOutputDirectories() {
                    return outputs;
                }

                public void setOutputDirectories(ICOutputEntry[] entries) {
                    outputs = entries;
                }

                public IPath getBuilderCWD() {
                    return new Path(name);
                }

                // The builder directory and error parser setters ignore their arguments in this
                // stub, and the builder directory is always the configuration's name, unlike CDT's
                // build data, which keeps the values it is given.
                public void setBuilderCWD(IPath path) {
                }

                public String[] getErrorParserIDs() {
                    return new String[0];
                }

                public void setErrorParserIDs(String[] ids) {
                }

                public IEnvironmentContributor getBuildEnvironmentContributor() {
                    return null;
                }

                public String getId() {
                    return name;
                }

                public String getName() {
                    return name;
                }

                public boolean isValid() {
                    return true;
                }
            };
        }
    }
}
