// Stand-in for the request parcel of the app's renamed library copy: carries the value sent to the
// service.
package u2c8u674;

public final class u2bc_2 {
    public final String zza;

    public u2bc_2(String value) {
        this.zza = value;
    }
}
