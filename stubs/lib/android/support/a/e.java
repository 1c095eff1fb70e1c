/*
 * Stand-in for android.support.a.e, an Application base class from the Android support library
 * (its name shortened by an obfuscator), which no registry serves under this name. The app uses
 * only Application's own members through it.
 */
package android.support.a;

public class e extends android.app.Application {
}
