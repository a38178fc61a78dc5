/*
 * Rewrites the tail of typed text by an ordered list of regex rules read from a raw resource. Only
 * the "vi_telex" resource is registered. load parses header lengths and tab-separated rules.
 * rewrite applies the first rule whose pattern, optional history pattern and flag all match. A
 * rule replaces only the first match, using its own expansion of "$n" group references and "\"
 * escapes. commonPrefixLength tells a caller how much of the rewritten text is new.
 */
package com.android.inputmethod.latin;

import android.content.Context;

import com.nordara.keyboard.theme.realmadridcf.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextRewriter {
    private ArrayList<Rule> rules;
    private int contextLength;
    private int historyLength;

    /**
     * This is the only place a rule-set name is mapped to a resource. load returns null for any
     * other name.
     */
    private static final HashMap<String, Integer> RAW_RULE_IDS = new HashMap<String, Integer>() {{
        put("vi_telex", R.raw.vi_telex);
    }};

    /**
     * Returns the index of the first differing char. If one string is a prefix of the other, it
     * returns the shorter length minus one, so the last shared char still counts as changed. For
     * example, "ab" and "ab" give 1, so the caller replaces from index 1 with "b". WordComposer
     * relies on this to append the new char when no rule fired.
     */
    public static int commonPrefixLength(String a, String b) {
        for (int i = 0; i < (a.length() > b.length() ? b.length() : a.length()); ++i) {
            if (a.charAt(i) != b.charAt(i)) return i;
        }
        return (a.length() > b.length() ? b.length() : a.length()) - 1;
    }

    /**
     * Expands the replacement and splices it over the matched span only. Text before
     * matcher.start() and after matcher.end() is kept.
     */
    private String expandReplacement(Matcher matcher, String string, String replacement) {
        StringBuilder builder = new StringBuilder();
        int pos = 0;
        while (pos < replacement.length()) {
            char ch = replacement.charAt(pos);
            // A backslash makes the next char literal, so "\$" yields "$".
            if (ch == '\\') {
                ++pos;
                builder.append(replacement.charAt(pos));
                ++pos;
            } else if (ch == '$') {
                ++pos;
                // A group reference needs at least one digit after "$". Any other char throws
                // IllegalArgumentException.
                int groupNumber = replacement.charAt(pos) - '0';
                if (groupNumber < 0 || groupNumber > 9) {
                    throw new IllegalArgumentException("Illegal group reference");
                }
                // Extra digits are taken only while the growing number is no higher than
                // groupCount. With 3 groups, "$12" reads group 1 and then a literal "2".
                boolean loop = true;
                ++pos;
                while (Boolean.TRUE.equals(loop) && pos < replacement.length()) {
                    int newDigit = replacement.charAt(pos) - '0';
                    if (newDigit < 0 || newDigit > 9) break;
                    int newGroupNumber = groupNumber * 10 + newDigit;
                    if (matcher.groupCount() < newGroupNumber) {
                        loop = false;
                    } else {
                        groupNumber = newGroupNumber;
                        ++pos;
                    }
                }
                // A group that did not take part in the match adds nothing.
                if (matcher.group(groupNumber) != null) builder.append(matcher.group(groupNumber));
            } else {
                builder.append(ch);
                ++pos;
            }
        }
        return string.substring(0, matcher.start()) + builder + string.substring(matcher.end());
    }

    public int getHistoryLength() {
        return historyLength;
    }

    /**
     * The first rule wins if its pattern finds input, its context pattern (when set) finds
     * history, and its flag equals the given one. Later rules are not tried.
     */
    public String rewrite(String input, String history, Boolean flag) {
        // Rules are tried in file order. A rule is skipped if its pattern finds nothing in input
        // or its context pattern finds nothing in history.
        for (Rule rule : rules) {
            Matcher matcher = rule.pattern.matcher(input);
            if (!matcher.find()) continue;
            if (rule.contextPattern != null) {
                if (!rule.contextPattern.matcher(history).find()) continue;
            }
            // This compares Boolean references. It works because load builds flag with
            // Boolean.valueOf and an autoboxed argument is the same cached Boolean.TRUE or
            // Boolean.FALSE.
            if (rule.flag != flag) continue;
            input = expandReplacement(matcher, input, rule.replacement);
            break;
        }
        return input;
    }

    public int getContextLength() {
        return contextLength;
    }

    /**
     * Reads a rule set by name ("vi_telex") from its raw resource: "#contextLength=N" and
     * "#historyLength=N" header lines, then one rule per line, "pattern TAB replacement TAB
     * history pattern (may be empty) TAB flag". Returns null when there is no such rule set or it
     * cannot be read.
     */
    public static TextRewriter load(Context context, String name) {
        // The lengths default to 0 when their header lines are absent.
        Integer rawId = RAW_RULE_IDS.get(name);
        if (rawId == null) {
            return null;
        }
        TextRewriter rewriter = new TextRewriter();
        rewriter.rules = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(rawId), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#contextLength=")) {
                    rewriter.contextLength = Integer.parseInt(line.substring(15).trim());
                } else if (line.startsWith("#historyLength=")) {
                    rewriter.historyLength = Integer.parseInt(line.substring(15).trim());
                } else if (!line.startsWith("#") && line.length() > 0) {
                    // The -1 limit keeps trailing empty fields. Missing fields give an empty
                    // replacement, no history pattern and a false flag.
                    String[] parts = line.split("\t", -1);
                    Rule rule = new Rule();
                    rule.pattern = Pattern.compile(parts[0]);
                    rule.replacement = parts.length > 1 ? parts[1] : "";
                    rule.contextPattern = parts.length > 2 && parts[2].length() > 0
                            ? Pattern.compile(parts[2]) : null;
                    rule.flag = Boolean.valueOf(parts.length > 3 && Boolean.parseBoolean(parts[3]));
                    rewriter.rules.add(rule);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A read error, a bad number in a header, or a pattern that does not compile all drop
            // the whole rule set.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return rewriter;
    }

    /**
     * Holds one parsed line. contextPattern is null when the third field is empty or absent.
     */
    static class Rule {
        private Pattern pattern;
        private Pattern contextPattern;
        private String replacement;
        private Boolean flag;
    }
}
