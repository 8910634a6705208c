// Stand-in for the old Sina Weibo SDK (obfuscated name): listener of an open-API request.
package b.d.b.a.l;

public interface h {
    /** The answer's JSON text. */
    void a(String response);

    void b(Exception e);
}
