/*
 * Extends the support library FileProvider with no added behaviour.
 */
package cws.infotech.parkingkro;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
