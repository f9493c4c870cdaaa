/*
 * Replaces each {name} placeholder in a template with its value from the map, using an empty
 * string for names not in the map.
 */
package com.seldedex.android.support.logging;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TemplateFiller {

    /**
     * The lazy match makes "{a}{b}" give two names; empty braces "{}" are not matched.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(.+?)\\}");

    public static String fill(String template, Map<String, String> values) {
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String var = m.group(1);
            String value = values.get(var);
            if (value == null) value = "";
            // quoteReplacement keeps $ and backslash literal, so "Hi {user}" with user "$5" gives
            // "Hi $5".
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
