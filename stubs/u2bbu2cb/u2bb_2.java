// Stand-in for the base class of zao in the app's renamed library copy; no member is called.
package u2bbu2cb;

public class u2bb_2 {
}
