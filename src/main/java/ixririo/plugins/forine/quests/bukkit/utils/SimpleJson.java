package ixririo.plugins.forine.quests.bukkit.utils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Simple JSON parser.<br />
 * No parsing errors possible if sources are OK.<br />
 * <br />
 * <b>Usage:</b><br />
 * JSON to object:<br />
 * <code>SimpleJson.parseJson("{ "string": "value", "int": 1 }");</code><br />
 * Will return map {string: "value", int: 1}<br />
 * <br />
 * Object to JSON:<br />
 * <code>SimpleJson.toJson(someMap);</code><br />
 * Should return string with JSON representing Map<br />
 */

public final class SimpleJson {
    private SimpleJson() {}

    /**
     * Indent mode toggle (off by default)
     */
    public static boolean pretty = false;

    private static class Chars {
        private final String string;

        private int index;

        public Chars(String string) {
            this.string = string;
        }

        public char back() {
            return string.charAt(index--);
        }

        public char next() {
            return string.charAt(index++);
        }

        public int getIndex() {
            return index - 1;
        }

        /**
         * Skips all chars to specified
         *
         * @param chars chars to search
         * @return found char
         */
        public char skipTo(char... chars) {
            char c = next();
            while (!isIn(c, chars))
                c = next();
            return c;
        }

        /**
         * Skips all white spaces
         */
        public char skipWhite() {
            char c = next();
            while (isIn(c, ' ', '\t', '\n', '\r'))
                c = next();
            return c;
        }

        /**
         * Gets single hex char
         *
         * @return value
         */
        public int getHex() {
            char c = next();
            if ((c >= '0') && (c <= '9')) return (c - '0');
            if ((c >= 'A') && (c <= 'F')) return (c - 'A' + 10);
            if ((c >= 'a') && (c <= 'f')) return (c - 'a' + 10);
            throw new IllegalArgumentException(String.format("Not a hex char: '%s'", c));
        }

        public char getEscape() {
            char e = next();
            switch (e) {
                case '"':
                case '\\':
                case '/':
                    return e;
                case 'b':
                    return '\b';
                case 'f':
                    return '\f';
                case 'n':
                    return '\n';
                case 'r':
                    return '\r';
                case 't':
                    return '\t';
                case 'u':
                    return (char) ((getHex() << 12) | (getHex() << 8) | (getHex() << 4) | (getHex()));
                case 'x':
                    return (char) ((getHex() << 4) | (getHex()));
                default:
                    throw new IllegalArgumentException(String.format("Not a escaping char: '%s'", e));
            }
        }

        private static boolean isIn(char c, char... chars) {
            for (char chr : chars)
                if (c == chr)
                    return true;
            return false;
        }

        public void indexBack() {
            index--;
        }
    }

    /**
     * Specific method for reading strings
     */
    private static String readString(Chars json) {
        StringBuilder builder = new StringBuilder();
        char c = json.next();
        while (c != '"') {
            builder.append(c == '\\' ? json.getEscape() : c);
            c = json.next();
        }
        return builder.toString();
    }

    /**
     * Reads value from current position to next comma/}/]<br />
     * Can read values that surrounded by quotes(strings) or not
     */
    private static Object readValue(Chars json) {
        char n = json.next();
        switch (n) {
            case 'n':
                if (json.next() == 'u' && json.next() == 'l' && json.next() == 'l')
                    return null;
                else
                    throw new IllegalArgumentException("Invalid literal 'null'");
            case 'f':
                if (json.next() == 'a' && json.next() == 'l' && json.next() == 's' && json.next() == 'e')
                    return false;
                else
                    throw new IllegalArgumentException("Invalid literal 'false'");
            case 't':
                if (json.next() == 'r' && json.next() == 'u' && json.next() == 'e')
                    return true;
                else
                    throw new IllegalArgumentException("Invalid literal 'true'");
            case '{':
            case '[':
                json.back();
                return parseJson(json);
            case '"':
                return readString(json);
            default:
                // Don't even want to parse it in smart way
                StringBuilder builder = new StringBuilder();
                json.back(); // if the number starts with '-'
                char c = json.next();
                while (true) {
                    if ("+.Ee-0123456789".indexOf(c) != -1) // char is valid for representing number
                        builder.append(c);
                    else {
                        // Not valid character, so current value is past
                        json.indexBack(); // moving back for separator character
                        try {
                            Double v = Double.valueOf(builder.toString());
                            // 20.000000 or 20.0 -> 20
                            if (v.intValue() == v.doubleValue())
                                return v.intValue();
                                // if long value keeps its precision
                            else if (v.longValue() != v.doubleValue())
                                return v;
                            else
                                return v.longValue();
                        } catch (NumberFormatException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                    c = json.next();
                }
        }
    }

    /**
     * Universal method of parsing JSON contents
     */
    private static Object parseJson(Chars json) {
        char s = json.skipTo('{', '[');
        if (s == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            while (true) {
                if (json.skipTo('"', '}') == '}')
                    return map; // if hit }
                String name = readString(json);
                json.skipTo(':');
                json.skipWhite();
                json.back();
                Object o = readValue(json);
                map.put(name, o);
                switch (json.skipTo(',', '}')) {
                    case ',':
                        break; // will go loop again
                    case '}':
                        // now real end
                        return map;
                    default:
                        // not possible here
                        break;
                }
            }
        } else if (s == '[') {
            List<Object> arr = new LinkedList<>();
            while (true) {
                if (json.skipWhite() == ']')
                    return arr; // if hit ]
                json.back();
                arr.add(readValue(json));
                switch (json.skipTo(',', ']')) {
                    case ',':
                        break; // will go loop again
                    case ']':
                        // now real end
                        return arr;
                    default:
                        // not possible here
                        break;
                }
            }
        } else {
            throw new IllegalArgumentException("Invalid start character '" + s + "'");
        }
    }

    /**
     * Public method for JSON parsing
     */
    public static Object parseJson(String string) {
        Chars chars = new Chars(string);
        try {
            return parseJson(chars);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid json '" + string + "', index was " + chars.getIndex(), e);
        }
    }

    private static int indent = 0;

    private static void indent(StringBuilder out) {
        for (int i = 0; i < indent; i++)
            out.append('\t');
    }

    /**
     * Writes any JSON object to StringBuilder
     *
     * @param object JSON object (Map, Number, String, ...)
     * @param out    StringBuilder to write to
     */
    private static void toJson(Object object, StringBuilder out) {
        if (object instanceof Map) {
            out.append('{');
            if (pretty)
                out.append('\n');
            Map map = (Map) object;
            int index = 0;
            indent++;
            for (Object key : map.keySet()) {
                if (key instanceof String) {
                    if (pretty)
                        indent(out);
                    out.append('"').append(escapeJsonString((String) key)).append('"').append(':');
                    if (pretty)
                        out.append(' ');
                    toJson(map.get(key), out);
                    index++;
                    if (index != map.keySet().size())
                        out.append(',');
                    if (pretty)
                        out.append('\n');
                } else throw new IllegalArgumentException("Map keys must be a Strings");
            }
            indent--;
            if (pretty)
                indent(out);
            out.append('}');
        } else if (object instanceof List) {
            out.append('[');
            if (pretty)
                out.append('\n');
            List list = (List) object;
            int index = 0;
            indent++;
            for (Object obj : list) {
                if (pretty)
                    indent(out);
                toJson(obj, out);
                index++;
                if (index != list.size())
                    out.append(',');
                if (pretty)
                    out.append('\n');
            }
            indent--;
            if (pretty)
                indent(out);
            out.append(']');
        } else if (object instanceof String) {
            out.append('"').append(escapeJsonString((String) object)).append('"');
        } else if (object instanceof Number) {
            Number v = (Number) object; // write without .0 if integer
            double d = v.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d))
                throw new IllegalArgumentException("JSON can't contain NaN or Infinity");
            if (v.doubleValue() == v.longValue())
                out.append(v.longValue());
            else
                out.append(v.doubleValue());
        } else if (object instanceof Boolean || object == null) {
            out.append(object);
        } else {
            throw new IllegalArgumentException("JSON can't contain element of type " + object.getClass());
        }
    }

    /**
     * Returns JSON string of supported objects. (Map or List most likely)
     */
    public static String toJson(Object object) {
        if (!(object instanceof Map) && !(object instanceof List))
            throw new IllegalArgumentException("Root element must be a Map or a List");
        StringBuilder result = new StringBuilder();
        // A call that threw midway left the counter raised.
        indent = 0;
        toJson(object, result);
        return result.toString();
    }

    /**
     * Escapes string
     *
     * @param string string to escape
     * @return escaped string
     */
    public static String escapeJsonString(String string) {
        if (string == null || string.isEmpty())
            return string;
        StringBuilder out = new StringBuilder();
        char c;
        for (int i = 0; i < string.length(); i++) {
            c = string.charAt(i);
            if (c > 0x0fff) {
                out.append("\\u").append(hex(c));
            } else if (c > 0x00ff) {
                out.append("\\u0").append(hex(c));
            } else if (c > 0x007f) {
                out.append("\\u00").append(hex(c));
            } else if (c < 32) {
                switch (c) {
                    case '\b':
                        out.append('\\').append('b');
                        break;
                    case '\n':
                        out.append('\\').append('n');
                        break;
                    case '\t':
                        out.append('\\').append('t');
                        break;
                    case '\f':
                        out.append('\\').append('f');
                        break;
                    case '\r':
                        out.append('\\').append('r');
                        break;
                    default:
                        if (c > 0x000f) out.append("\\u00").append(hex(c));
                        else out.append("\\u000").append(hex(c));
                        break;
                }
            } else {
                switch (c) {
                    case '"':
                        out.append('\\').append('"');
                        break;
                    case '\\':
                        out.append('\\').append('\\');
                        break;
                    default:
                        out.append(c);
                        break;
                }
            }
        }
        return out.toString();
    }

    private static String hex(char ch) {
        return Integer.toHexString(ch).toUpperCase(Locale.ENGLISH);
    }
}
