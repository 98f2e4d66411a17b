// Stand-in for a Google Play services class that no registry here serves: only the three
// methods FilterActivity calls on its lifecycle helper, each doing nothing.
package com.google.android.gms.a;

public class c {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
