package com.lorranix.tta.webservices.client.views;

/**
 * Escapes a value placed inside an LDAP search filter, as RFC 2254 requires: '*', '(', ')', '\'
 * and NUL become a backslash and two hex digits. Every other character is kept.
 */
class RFC2254Escaper {

    /**
     * A null value throws. The hex digits are lower case: "a*(b)" becomes "a\2a\28b\29".
     */
    static String escape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                // The backslash is escaped too, so input already holding "\2a" becomes "\5c2a" and
                // stays literal.
                case '\\':
                    sb.append("\\5c");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
