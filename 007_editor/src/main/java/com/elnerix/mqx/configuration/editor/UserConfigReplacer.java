package com.elnerix.mqx.configuration.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class UserConfigReplacer {
    
    /**
     * The platform line separator is used around the markers, whatever line endings the document
     * has.
     */
    private static final String newline = System.getProperty("line.separator");
    
    public String updateUserConfig(IDocument userConfig, String generatedContent) {
        FindReplaceDocumentAdapter replacer = new FindReplaceDocumentAdapter(userConfig);
        // Matches a line that defines the processor, with an optional trailing CR and LF so the
        // line break is part of the match.
        String backupExpression = "#define.* MQX_CPU.*[\r]?[\n]?";
        try {
            // Literal, forward, case-sensitive search from offset 0, so the first occurrence of
            // each marker is used.
            IRegion beginRegion = replacer.find(0, "/* MGCT: <generated_code> */", true, true, false, false);
            IRegion endRegion = replacer.find(0, "/* MGCT: </generated_code> */", true, true, false, false);
            if (beginRegion != null && endRegion != null) {
                // Covers both markers in full; for example, begin at 100 and end at 400 with
                // length 30 gives 330 characters from offset 100.
                int length = endRegion.getOffset() - beginRegion.getOffset() + endRegion.getLength();
                String replacement = getReplacement(generatedContent);
                // only update the document if the generated code was modified
                if (!userConfig.get(beginRegion.getOffset(), length).equals(replacement)) {
                    userConfig.replace(beginRegion.getOffset(), length, replacement);
                }
            // for userconfig files without mgct generated content, find processor definition
            // in config header that should be followed by generated content marks
            } else {
                // A regular-expression search. find records the match, so the replace call below
                // acts on it.
                IRegion region = replacer.find(0, backupExpression, true, true, false, true);
                if (region != null) {
                    String processorDefine = userConfig.get(region.getOffset(), region.getLength());
                    // The processor line is rewritten as itself followed by a newline and a newly
                    // marked block.
                    replacer.replace(getBackupReplacement(generatedContent, processorDefine), false);
                }
            }
        } catch (BadLocationException e) {}
        // Returns the document text, unchanged when neither the markers nor the processor define
        // are found.
        return userConfig.get();
    }
    
    private String getBackupReplacement(String generatedContent, String processorDefine) {
        StringBuffer replacement = new StringBuffer();
        replacement.append(processorDefine);
        replacement.append(newline);
        replacement.append(getReplacement(generatedContent));
        replacement.append(newline);
        return replacement.toString();
    }
    
    /**
     * The content goes directly before the end marker, so that marker starts a new line only if
     * the content ends with a line break.
     */
    private String getReplacement(String generatedContent) {
        StringBuffer replacement = new StringBuffer();
        replacement.append("/* MGCT: <generated_code> */");
        replacement.append(newline);
        replacement.append(generatedContent);
        replacement.append("/* MGCT: </generated_code> */");
        return replacement.toString();
    }

}
