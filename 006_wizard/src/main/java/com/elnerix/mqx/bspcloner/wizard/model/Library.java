/*
 * Abstract source of module names and custom file names.
 */
package com.elnerix.mqx.bspcloner.wizard.model;

import java.util.List;

public abstract class Library {
    public abstract List<String> getModules();

    public abstract List<String> getCustomFiles();
}
