package com.elnerix.mqx.bspcloner.editor.model;

import com.elnerix.mqx.bspcloner.editor.ModuleDescription;

import java.util.List;

/**
 * Representation of example defined by list of its children.
 */
public class ExampleDescription {

    private String name;
    private Boolean enabled;
    private List<ModuleDescription> children;

    public ExampleDescription(String name, List<ModuleDescription> partsOfExample) {
        this.name = name;
        // null means not yet computed. isEnabled derives the value from the children on first use.
        this.enabled = null;
        this.children = partsOfExample;
    }

    public String getName() {
        return name;
    }

    public List<ModuleDescription> getChildren() {
        return children;
    }

    /**
     * Basing on state of children modules decides whether this example is enabled.
     * 
     * @return true if any of his children is enabled
     */
    public boolean isEnabled() {
        // The result is cached after the first call, so later changes in the children are not seen
        // unless setEnabled overrides it. An empty child list gives false.
        if (enabled == null) {
            enabled = false;
            for (ModuleDescription child : children) {
                // The non-short-circuit OR calls isEnabled on every child.
                enabled |= child.isEnabled();
            }
        }
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
