// Stand-in for the old Sina Weibo SDK (obfuscated name): receiver of the Weibo client's response.
package b.d.b.a.h.j;

public interface e {
    void a(c_2 baseResp);
}
