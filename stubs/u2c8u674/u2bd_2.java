// Stand-in for the response parcel of the app's renamed library copy: carries the value the service
// answers with.
package u2c8u674;

public final class u2bd_2 {
    public final String zza;

    public u2bd_2(String value) {
        this.zza = value;
    }
}
