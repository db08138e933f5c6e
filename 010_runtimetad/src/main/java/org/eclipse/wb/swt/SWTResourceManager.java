package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The GUI builder's resource helper: fonts made once per name, height and style and disposed with
 * the display; system colours come from the display, which owns them.
 */
public class SWTResourceManager {

    private static final Map<String, Font> fonts = new HashMap<String, Font>();

    public static Color getColor(int systemColorID) {
        return Display.getCurrent().getSystemColor(systemColorID);
    }

    public static Font getFont(String name, int height, int style) {
        String key = name + '|' + height + '|' + style;
        Font font = fonts.get(key);
        if (font == null) {
            if (fonts.isEmpty()) {
                Display.getCurrent().disposeExec(SWTResourceManager::dispose);
            }
            font = new Font(Display.getCurrent(), new FontData(name, height, style));
            fonts.put(key, font);
        }
        return font;
    }

    private static void dispose() {
        for (Font font : fonts.values()) {
            font.dispose();
        }
        fonts.clear();
    }
}
