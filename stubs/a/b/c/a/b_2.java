/*
 * Stand-in for the Android support library's BackStackRecord (shrunk name a.b.c.a.b_2): a
 * transaction that collects ops (add via c(id, f), others via d(new a_2(cmd, f)); 4 = hide,
 * 5 = show) and on b() (commit) replays them on a framework android.app.FragmentTransaction.
 */
package a.b.c.a;

import android.app.Fragment;
import android.app.FragmentTransaction;

import java.util.ArrayList;

public class b_2 extends s {

    static final int OP_ADD = 1;
    static final int OP_HIDE = 4;
    static final int OP_SHOW = 5;

    /** One op of the transaction: a command and the fragment it acts on. */
    public static final class a_2 {
        int cmd;
        Fragment fragment;
        int containerId;

        public a_2(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    final l manager;
    final ArrayList<a_2> ops = new ArrayList<a_2>();

    public b_2(l manager) {
        this.manager = manager;
    }

    /** addOp */
    public void d(a_2 op) {
        ops.add(op);
    }

    /** add(containerViewId, fragment) */
    public s c(int containerViewId, Fragment fragment) {
        a_2 op = new a_2(OP_ADD, fragment);
        op.containerId = containerViewId;
        d(op);
        return this;
    }

    /** commit(): the framework runs the ops on the main thread, as the support library does. */
    @Override
    public int b() {
        FragmentTransaction transaction = manager.manager.beginTransaction();
        for (a_2 op : ops) {
            switch (op.cmd) {
                case OP_ADD:
                    transaction.add(op.containerId, op.fragment);
                    break;
                case OP_HIDE:
                    transaction.hide(op.fragment);
                    break;
                case OP_SHOW:
                    transaction.show(op.fragment);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown cmd: " + op.cmd);
            }
        }
        return transaction.commit();
    }
}
