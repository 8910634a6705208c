/*
 * Stand-in for the Android support library's FragmentManager (shrunk name a.b.c.a.k): the type
 * that a.b.c.a.g.e() returns.
 */
package a.b.c.a;

public abstract class k {
}
