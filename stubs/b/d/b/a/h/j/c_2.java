// Stand-in for the old Sina Weibo SDK (obfuscated name): the response the Weibo client sends back
// to the sharing activity; b is its error code.
package b.d.b.a.h.j;

public class c_2 {
    public int b;

    public c_2(int errCode) {
        b = errCode;
    }
}
