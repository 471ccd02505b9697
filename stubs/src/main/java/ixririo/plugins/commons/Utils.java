// Stand-in for the maker's commons library: text helpers.
package ixririo.plugins.commons;

public final class Utils {

    private Utils() {}

    /** The Russian plural form for n: one (1, 21), few (2-4, 22-24) or many (5-20, 25-30). */
    public static String selectCase(long n, String one, String few, String many) {
        n = Math.abs(n);
        if (n % 100 >= 11 && n % 100 <= 14)
            return many;
        if (n % 10 == 1)
            return one;
        return n % 10 >= 2 && n % 10 <= 4 ? few : many;
    }
}
