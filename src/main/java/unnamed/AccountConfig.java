package unnamed;

/**
 * The account SDK's configuration object (AccountSdk.getAccountConfig). Nothing in the app sets
 * one, so AccountSdk keeps null and its users fall back to their defaults.
 */
public abstract class AccountConfig {
    /**
     * All twenty-six members a() to z() are abstract, so a subclass must implement every one with
     * the boolean or int declared.
     */
    public abstract boolean a();
    public abstract boolean b();
    public abstract boolean c();
    public abstract int d();
    public abstract boolean e();
    public abstract int f();
    public abstract int g();
    public abstract int h();
    public abstract int i();
    public abstract int j();
    public abstract int k();
    public abstract int l();
    public abstract boolean m();
    public abstract int n();
    public abstract int o();
    public abstract int p();
    public abstract int q();
    public abstract int r();
    public abstract int s();
    public abstract int t();
    public abstract int u();
    public abstract int v();
    public abstract int w();
    public abstract int x();
    public abstract boolean y();
    public abstract int z();
}
