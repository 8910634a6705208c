/*
 * Stand-in for the Android support library's FragmentTransaction (shrunk name a.b.c.a.s);
 * b() is commit().
 */
package a.b.c.a;

public abstract class s {

    /** commit() */
    public abstract int b();
}
