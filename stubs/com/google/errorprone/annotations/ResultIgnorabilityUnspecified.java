// Stand-in for the ResultIgnorabilityUnspecified marker that Play services bundles with the error
// prone annotations; it carries no behaviour.
package com.google.errorprone.annotations;

public @interface ResultIgnorabilityUnspecified {
}
