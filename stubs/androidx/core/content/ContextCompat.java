// Stand-in for androidx.core's ContextCompat, the base class of zao; no member is called. The
// served androidx.core is an .aar, whose classes the Maven build cannot compile against.
package androidx.core.content;

public class ContextCompat {
}
