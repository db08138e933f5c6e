package com.elnerix.mqx.tests;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Event-loop helpers for the tests that run on the workbench's UI thread. */
final class Ui {

    private Ui() {
    }

    /** Runs the event loop until the condition holds or ten seconds pass. */
    static boolean waitFor(BooleanSupplier condition) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Runs the event loop until a shell with the title opens, and closes it; a timer does it, as a
     * modal dialog runs its own loop.
     */
    static boolean closeWhenOpen(String title) {
        Display display = Display.getCurrent();
        boolean[] closed = { false };
        Runnable closer = new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        shell.close();
                        closed[0] = true;
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        };
        display.timerExec(50, closer);
        boolean result = waitFor(() -> closed[0]);
        display.timerExec(-1, closer);
        return result;
    }
}
