/*
 * Holds three int values assigned at class initialization, never compile-time inlined.
 */
package app.resources;

public final class ResourceIdGroupA {
    public static final int a;
    public static final int b;
    public static final int c;

    static {
        a = 2131427330;
        b = 2131427357;
        c = 2131427374;
    }
}
