/*
 * Holds one int value, assigned when the class is initialized.
 */
package app.resources;

public final class ResourceIdGroupB {
    public static final int a;

    static {
        a = 2131755011;
    }
}
