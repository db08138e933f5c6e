package com.elnerix.mqx.bspcloner.editor.commands;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * The one scheduling rule every GenerateProjectsJob gets, so that generations run one at a time.
 */
public class MutexRule implements ISchedulingRule {

    private static final MutexRule instance = new MutexRule();

    public static MutexRule getInstance() {
        return instance;
    }

    private MutexRule() {
    }

    public boolean contains(ISchedulingRule rule) {
        return rule == this;
    }

    public boolean isConflicting(ISchedulingRule rule) {
        return rule == this;
    }
}
