/*
 * Declares an empty Options class with no fields or methods.
 */
package altara.deploy.ads.adsfingerprintkiosk;

public class Options {
}
