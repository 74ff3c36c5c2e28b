// Stand-in for the Play services feature descriptor of the app's renamed library copy: a feature
// name and its version.
package u2c9u2bc;

public final class u2be_2 {
    public final String name;
    public final long version;

    public u2be_2(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
